/*
 * A function object that shows membership and coins inside host, passing a callback that calls
 * reload.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class MainActivityIncomingLikeAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val reload: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        activity.showMembershipAndCoins(host) { reload() }
    }
}
