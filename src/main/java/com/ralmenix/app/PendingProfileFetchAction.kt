/*
 * Runs one on-demand `getMyProfile` check. The result goes to `PendingProfileUpdatedCallback` and
 * failures go to `PendingProfileErrorCallback`.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class PendingProfileFetchAction(
    private val activity: MainActivity,
    private val profileLoaded: BooleanArray,
    private val livenessVerified: BooleanArray,
    private val section: LinearLayout,
    private val approvalState: Array<String>
) : () -> Unit {
    override fun invoke() {
                // Unlike the approval poll, this call schedules no follow-up in either outcome.
                activity.api.call(
                        "getMyProfile",
                    onSuccess = PendingProfileUpdatedCallback(profileLoaded, livenessVerified, activity, section, approvalState),
                    onFailure = PendingProfileErrorCallback(activity)
                )
            }
}
