/*
 * Handles a failed `getMyProfile` poll. It shows at most one error per run of failures and always
 * schedules the next poll.
 */
package com.ralmenix.app

import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

internal class ApprovalProfileError(
    private val homeFrame: FrameLayout,
    private val selectedTab: Ref.IntRef,
    private val poll: ApprovalPollRunnable,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
            // An error shows only when tab 1 is visible and none has been shown yet.
            // `ApprovalProfileLoaded` clears the flag again on the next success.
            if (homeFrame.isAttachedToWindow && selectedTab.element == 1 && !poll.hasShownError) {
                poll.hasShownError = true
                activity.showError("Could not check approval status", error)
            }
            // The poll is re-posted even when the view is detached. The runnable's own checks then
            // end the loop.
            activity.approvalRefreshHandler.postDelayed(poll, activity.approvalRefreshIntervalMs)
        }
}
