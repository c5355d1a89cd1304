/*
 * Fills the home section according to verification status. Verified users get daily likes if they
 * are due, then discovery. Everyone else gets a screen for their approval state. The one-element
 * arrays are shared with the caller, so each run reads their current values.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ShowHomeSectionAction(private val livenessVerified: BooleanArray, private val activity: MainActivity, private val section: LinearLayout, private val approvalState: Array<String>, private val profileLoaded: BooleanArray) : () -> Unit {
    override fun invoke() {
        if (livenessVerified[0]) {
            activity.showDailyLikesIfDue(section) { activity.loadDiscovery(section) }
        } else {
            // Any state value other than the two named ones falls through to the pending
            // verification screen.
            when (approvalState[0]) {
                "account_pending" -> showAccountPending(approvalState, section, activity)
                "rejected" -> showRejectedVerification(approvalState, section, activity)
                else -> showPendingVerification(
                    approvalState,
                    section,
                    profileLoaded,
                    activity,
                    livenessVerified,
                )
            }
        }
    }

}
