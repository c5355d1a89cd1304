/*
 * Shows the upload error first, then passes false to onResult so the caller's completion still
 * runs on failure.
 */
package com.ralmenix.app

/** Reports a failed location upload and passes the failure on. */
internal class SaveCurrentLocationUploadErrorHandler(
    private val activity: MainActivity,
    private val onResult: (Boolean) -> Unit
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
                activity.showError("Could not update your location", error)
        onResult(false)
    }
}
