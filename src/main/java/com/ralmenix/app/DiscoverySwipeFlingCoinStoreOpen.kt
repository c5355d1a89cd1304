/*
 * Opens membership and coins from a swipe, giving it a reload action bound to the same
 * coinStoreHost so discovery can load there again.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class DiscoverySwipeFlingCoinStoreOpen(
    private val activity: MainActivity,
    private val coinStoreHost: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.showMembershipAndCoins(coinStoreHost, DiscoverySwipeFlingCoinStoreReload(activity, coinStoreHost))
    }
}
