/*
 * Passes showMembershipAndCoins a ReturnToSettingsFromMembership that carries the same host and
 * onDone, so going back rebuilds Settings with the completion callback it started with.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Opens the membership and coins screen in the same host; leaving it returns
 * to Settings.
 */
internal class OpenMembership(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        activity.showMembershipAndCoins(
            host,
            ReturnToSettingsFromMembership(activity, host, onDone)
        )
    }
}
