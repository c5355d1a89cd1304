/*
 * Handles the profile map loaded when home opens. It sets member presence polling, approvalState
 * and the section's content. Approved profiles drop the approval runnable and render the selected
 * tab. Rejected ones show a rejection screen. All others show a pending screen and schedule
 * approvalPoll after approvalRefreshIntervalMs. Other handlers read the shared cells
 * approvalState, livenessVerified, profileLoaded and selectedTab.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class ShowHomeProfileHandler(
    private val profileLoaded: BooleanArray,
    private val activity: MainActivity,
    private val livenessVerified: BooleanArray,
    private val approvalState: Array<String>,
    private val selectedTab: Ref.IntRef,
    private val section: LinearLayout,
    private val name: String,
    private val approvalPoll: ApprovalPollRunnable,
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>,
) : (Map<*, *>) -> Unit {
    override fun invoke(profile: Map<*, *>) {

            profileLoaded[0] = profile["profileComplete"] == true
            // Presence is on only for a complete and approved profile; a complete but unapproved
            // one gives false and stops polling.
            activity.memberPresenceEnabled = profileLoaded[0] && isProfileApproved(profile)
            if (activity.memberPresenceEnabled) {
                activity.startMemberActivityPolling()
            } else {
                activity.stopMemberActivityPolling()
            }
            if (isProfileApproved(profile)) {
                activity.requestAutomaticLocation()
                livenessVerified[0] = true
                approvalState[0] = "approved"
                // With the runnable cleared, the tab listener has nothing to re-queue for tab 1.
                activity.approvalRefreshRunnable = null
                // Tab 0 gets the overview with shortcuts to tabs 1 to 4; tab 1 and any other index
                // fall through to daily likes, then discovery.
                when (selectedTab.element) {
                    0 -> activity.showHomeOverview(
                        section,
                        name,
                        true,
                        SelectHomeTabAction(selectTab),
                        SelectChatTabAction(selectTab),
                        SelectMatchesTabAction(selectTab),
                        SelectProfileTabAction(selectTab),
                    )
                    2 -> activity.loadChatInbox(section)
                    3 -> activity.loadMatches(section)
                    4 -> activity.loadMyProfile(section, name, SelectHomeTabAfterLoadAction(selectTab))
                    else -> activity.showDailyLikesIfDue(section, DiscoveryAfterLikesAction(activity, section))
                }
            } else if (profile["livenessStatus"] == "rejected") {
                approvalState[0] = "rejected"
                // A rejection schedules no further poll, unlike the two pending branches.
                activity.approvalRefreshRunnable = null
                showRejectedVerification(approvalState, section, activity)
            } else if (profile["livenessStatus"] == "verified") {
                approvalState[0] = "account_pending"
                showAccountPending(approvalState, section, activity)
                // Queues the next approval check; approved and rejected profiles queue none.
                activity.approvalRefreshHandler.postDelayed(approvalPoll, activity.approvalRefreshIntervalMs)
            } else {
                approvalState[0] = "photo_pending"
                showPendingVerification(approvalState, section, profileLoaded, activity, livenessVerified)
                activity.approvalRefreshHandler.postDelayed(approvalPoll, activity.approvalRefreshIntervalMs)
            }

    }
}
