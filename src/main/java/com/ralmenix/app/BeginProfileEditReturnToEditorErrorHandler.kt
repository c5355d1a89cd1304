/*
 * Error callback that reports a failed photo refresh through showError, passing the exception
 * along.
 */
package com.ralmenix.app

class BeginProfileEditReturnToEditorErrorHandler(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not refresh profile photos", error)
    }
}
