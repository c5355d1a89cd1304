/*
 * Shows membership and coins in coinStoreHost, pairing it with a reload action for the same host
 * so discovery can be reloaded there.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class DiscoveryCardCoinStoreOpen(
    private val activity: MainActivity,
    private val coinStoreHost: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.showMembershipAndCoins(coinStoreHost, DiscoveryCardCoinStoreReload(activity, coinStoreHost))
    }
}
