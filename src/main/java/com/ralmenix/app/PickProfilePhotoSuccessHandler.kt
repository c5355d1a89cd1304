/*
 * Resets the photo-management flags after a successful upload, then runs the pending step or
 * reopens photo management.
 */
package com.ralmenix.app

import java.io.File

/** Cleans up after a profile photo was submitted and continues with the pending step. */
internal class PickProfilePhotoSuccessHandler(
    private val file: File,
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
                file.delete()
                activity.managingProfilePhotos = false
        activity.replacingPrimaryProfilePhoto = false
        // The pending step is cleared before it runs, so it runs once and any new step it sets is
        // kept.
        val pending = activity.pendingPhotoAfterUpload
        activity.pendingPhotoAfterUpload = null
        if (pending != null) pending() else activity.showPhotoManagement(activity.pendingPhotoManagementHost)
    }
}
