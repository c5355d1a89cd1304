/*
 * Coin-store callback for the swipe path that runs loadDiscovery on its captured host.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class DiscoverySwipeFlingCoinStoreReload(
    private val activity: MainActivity,
    private val coinStoreHost: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.loadDiscovery(coinStoreHost)
    }
}
