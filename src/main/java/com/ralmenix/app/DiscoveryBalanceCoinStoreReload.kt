/*
 * Passed to the coin store as its callback, and runs loadDiscovery on the same host it was built
 * with.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class DiscoveryBalanceCoinStoreReload(
    private val activity: MainActivity,
    private val coinStoreHost: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.loadDiscovery(coinStoreHost)
    }
}
