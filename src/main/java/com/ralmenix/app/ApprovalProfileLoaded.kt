/*
 * Handles one successful `getMyProfile` response during approval polling. It updates flags shared
 * with the poll and the home screen: the one-element arrays and the `Ref` boxes are read and
 * written by every callback built from the same values. It then sorts the profile into approved,
 * account pending, rejected or photo pending. The pending states re-post the same
 * `ApprovalPollRunnable`, which keeps the poll loop running. Approved and rejected clear the
 * activity's registered runnable and schedule nothing more.
 */
package com.ralmenix.app

import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class ApprovalProfileLoaded(
    private val homeFrame: FrameLayout,
    private val activity: MainActivity,
    private val poll: ApprovalPollRunnable,
    private val profileLoaded: BooleanArray,
    private val livenessVerified: BooleanArray,
    private val approvalState: Array<String>,
    private val selectedTab: Ref.IntRef,
    private val section: LinearLayout,
    private val name: String,
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>
) : (Map<*, *>) -> Unit {
    override fun invoke(profile: Map<*, *>) {
            // A response may arrive after the screen or activity has gone, so it is ignored and no
            // further poll is scheduled.
            if (!homeFrame.isAttachedToWindow || activity.isFinishing || activity.isDestroyed) return

            // Resets the flag so that a later failure can show its error once again.
            poll.hasShownError = false
            profileLoaded[0] = profile["profileComplete"] == true
            // Presence needs all four checks. For example, a complete, verified, active account
            // whose `profileStatus` is not "active" still turns polling off.
            activity.memberPresenceEnabled =
                    profileLoaded[0] &&
                            profile["livenessStatus"] == "verified" &&
                            profile["accountStatus"] == "active" &&
                            profile["profileStatus"] == "active"
            if (activity.memberPresenceEnabled) activity.startMemberActivityPolling()
            else activity.stopMemberActivityPolling()
            if (isProfileApproved(profile)) {
                activity.requestAutomaticLocation()
            }
            when {
                // Approval needs only liveness "verified" and account "active". Profile
                // completeness does not count here, unlike the presence check above.
                profile["livenessStatus"] == "verified" && profile["accountStatus"] == "active" -> {
                    livenessVerified[0] = true
                    approvalState[0] = "approved"
                    activity.approvalRefreshRunnable = null
                    // Only the visible tab is redrawn: tab 1 gets the daily likes and tab 0 gets
                    // the overview. Other tabs only get the toast.
                    if (selectedTab.element == 1) {
                        activity.showDailyLikesIfDue(
                            section,
                            DiscoveryAfterApprovalAction(activity, section)
                        )
                    } else if (selectedTab.element == 0) {
                        activity.showHomeOverview(
                                section,
                                name,
                                true,
                                TabSelectTab1Action(selectTab),
                                ApprovalSelectTab2(selectTab),
                                ApprovalSelectTab3(selectTab),
                                ApprovalSelectTab4(selectTab)
                        )
                    }
                    activity.toast("Your profile is approved. Welcome to Ralmenix!")
                }
                // For example, liveness "verified" with account "pending" lands here, marks the
                // state "account_pending" and polls again after `approvalRefreshIntervalMs`.
                profile["livenessStatus"] == "verified" -> {
                    approvalState[0] = "account_pending"
                    if (selectedTab.element == 1) showAccountPending(approvalState, section, activity)
                    activity.approvalRefreshHandler.postDelayed(poll, activity.approvalRefreshIntervalMs)
                }
                // Rejection is final for this loop, so no re-post follows.
                profile["livenessStatus"] == "rejected" -> {
                    approvalState[0] = "rejected"
                    activity.approvalRefreshRunnable = null
                    if (selectedTab.element == 1) showRejectedVerification(approvalState, section, activity)
                }
                else -> {
                    // Any other liveness value, including a missing one, counts as photo pending
                    // and keeps polling.
                    approvalState[0] = "photo_pending"
                    activity.approvalRefreshHandler.postDelayed(poll, activity.approvalRefreshIntervalMs)
                }
            }
        }
}
