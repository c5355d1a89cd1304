/*
 * Reports a failed delete through the activity's error dialog.
 */
package com.ralmenix.app

internal class DeleteFailureHandler(private val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) = activity.showError("Could not delete message", error)
}
