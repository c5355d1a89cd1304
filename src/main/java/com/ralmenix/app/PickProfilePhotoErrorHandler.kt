/*
 * Undoes upload state after a failed submission: deletes the local file, clears both flags, drops
 * any pending step without running it, then shows the error.
 */
package com.ralmenix.app

import java.io.File

/** Cleans up after a profile photo could not be submitted. */
internal class PickProfilePhotoErrorHandler(
    private val file: File,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
                file.delete()
                activity.managingProfilePhotos = false
        activity.replacingPrimaryProfilePhoto = false
        activity.pendingPhotoAfterUpload = null
        activity.showError("Could not submit this photo", error)
    }
}
