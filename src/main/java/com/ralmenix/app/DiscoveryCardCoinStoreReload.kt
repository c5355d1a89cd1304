/*
 * Callback given to the coin store that runs loadDiscovery on the host captured at construction.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class DiscoveryCardCoinStoreReload(
    private val activity: MainActivity,
    private val coinStoreHost: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.loadDiscovery(coinStoreHost)
    }
}
