/*
 * Shows an error when a manual review-status check fails. Nothing is retried.
 */
package com.ralmenix.app

internal class PendingProfileErrorCallback(private val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
                    activity.showError("Could not check review status", error)
            }
}
