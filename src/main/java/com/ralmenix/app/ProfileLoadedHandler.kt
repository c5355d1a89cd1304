/*
 * Handles a profile map loaded by a refresh and chooses what the home section shows. It records
 * completeness, then branches on livenessStatus and accountStatus. Only the verified-and-active
 * path leaves the spinner running, because the chained discovery reload stops it later. Every
 * other path shows a status screen and stops the spinner here.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class ProfileLoadedHandler(
    private val profileLoaded: BooleanArray,
    private val livenessVerified: BooleanArray,
    private val activity: MainActivity,
    private val section: LinearLayout,
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
    private val approvalState: Array<String>,
) : (Map<*, *>) -> Unit {
    override fun invoke(profile: Map<*, *>) {

            // Only a literal Boolean true counts, so a missing key or the string "true" gives
            // false.
            profileLoaded[0] = profile["profileComplete"] == true
            if (profile["livenessStatus"] == "verified") {
                if (profile["accountStatus"] == "active") {
                    // The tab listener reads this flag and, once it is set, skips the approval
                    // refresh on tab 1.
                    livenessVerified[0] = true
                    activity.showDailyLikesIfDue(section, ReloadDiscoveryAfterLikesAction(activity, section, swipeRefresh))
                } else {
                    showAccountPending(approvalState, section, activity)
                    (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isRefreshing = false
                }
            } else if (profile["livenessStatus"] == "rejected") {
                showRejectedVerification(approvalState, section, activity)
                (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isRefreshing = false
            } else {
                // Any other status, including a missing one, is treated as pending verification.
                showPendingVerification(approvalState, section, profileLoaded, activity, livenessVerified)
                (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isRefreshing = false
            }

    }
}
