/*
 * Handles a manual review-status check and redraws the section to match the new profile. Approval
 * also sets the shared loaded and verified flags. The verified flag is the one that stops
 * `ApprovalPollRunnable` on its next run.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class PendingProfileUpdatedCallback(
    private val profileLoaded: BooleanArray,
    private val livenessVerified: BooleanArray,
    private val activity: MainActivity,
    private val section: LinearLayout,
    private val approvalState: Array<String>
) : (Map<*, *>) -> Unit {
    override fun invoke(updated: Map<*, *>) {
            // The approved case is checked first. A verified liveness with an unapproved profile
            // therefore falls through to the account-pending view.
            if (isProfileApproved(updated)) {
                profileLoaded[0] = true
                livenessVerified[0] = true
                activity.showDailyLikesIfDue(
                        section,
                        PendingLoadDiscoveryAction(activity, section)
                )
            } else if (updated["livenessStatus"] == "rejected") {
                // Rejection redraws the section as rejected. The other fields are not checked.
                showRejectedVerification(approvalState, section, activity)
            } else if (updated["livenessStatus"] == "verified") {
                showAccountPending(approvalState, section, activity)
            } else {
                // Any other status leaves the section unchanged and only shows a toast.
                activity.toast("Your photo is still being reviewed.")
            }
        }
}
