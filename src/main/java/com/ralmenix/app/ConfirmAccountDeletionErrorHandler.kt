/*
 * Error callback for a failed account-deletion request, passing the exception to the activity's
 * showError.
 */
package com.ralmenix.app

class ConfirmAccountDeletionErrorHandler(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not request account deletion", error)
    }
}
