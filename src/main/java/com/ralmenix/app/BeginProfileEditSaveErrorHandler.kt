/*
 * Error callback that reports a failed profile update, passing the exception to showError.
 */
package com.ralmenix.app

class BeginProfileEditSaveErrorHandler(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not update profile", error)
    }
}
