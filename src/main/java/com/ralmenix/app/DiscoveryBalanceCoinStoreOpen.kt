/*
 * Opens membership and coins in coinStoreHost and hands it a reload action bound to that same
 * host, so discovery can be loaded there again.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class DiscoveryBalanceCoinStoreOpen(
    private val activity: MainActivity,
    private val coinStoreHost: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.showMembershipAndCoins(coinStoreHost, DiscoveryBalanceCoinStoreReload(activity, coinStoreHost))
    }
}
