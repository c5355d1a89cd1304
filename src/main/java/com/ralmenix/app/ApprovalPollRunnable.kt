/*
 * Drives the approval poll. Each run either stops, waits a full interval, or makes one
 * `getMyProfile` call. The success and error callbacks share this instance and re-post it
 * themselves, so at most one request is in flight per chain.
 */
package com.ralmenix.app

import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

  // Re-checks the profile until the account is approved, the verification is rejected or the home screen goes away.
  class ApprovalPollRunnable(
  private val activity: MainActivity,
  private val homeFrame: FrameLayout,
  private val livenessVerified: BooleanArray,
  private val profileLoaded: BooleanArray,
  private val approvalState: Array<String>,
  private val selectedTab: Ref.IntRef,
  private val section: LinearLayout,
  private val name: String,
  private val selectTab: Ref.ObjectRef<(Int) -> Unit>
) : Runnable {
  /**
   * Suppresses repeated error dialogs while requests keep failing. It is set by
   * `ApprovalProfileError` and cleared by `ApprovalProfileLoaded`.
   */
  internal var hasShownError = false

        override fun run() {
            if (activity.isFinishing || activity.isDestroyed || !homeFrame.isAttachedToWindow) {
                // The registration is cleared only if it still points to this instance, so a newer
                // poll chain that has replaced it stays registered.
                if (activity.approvalRefreshRunnable == this) activity.approvalRefreshRunnable = null
                return
            }
            // Once liveness is marked verified, which happens in the approved branch, the loop
            // stops.
            if (livenessVerified[0]) {
                if (activity.approvalRefreshRunnable == this) activity.approvalRefreshRunnable = null
                return
            }
            // Without window focus there is no network call. The run just waits another interval
            // and checks again.
            if (!activity.hasWindowFocus()) {
                activity.approvalRefreshHandler.postDelayed(this, activity.approvalRefreshIntervalMs)
                return
            }
            activity.api.call("getMyProfile", onSuccess = ApprovalProfileLoaded(homeFrame, activity, this, profileLoaded, livenessVerified, approvalState, selectedTab, section, name, selectTab), onFailure = ApprovalProfileError(homeFrame, selectedTab, this, activity))
        }
    }
