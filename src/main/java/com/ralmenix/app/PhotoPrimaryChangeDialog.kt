/*
 * Confirms replacing the primary profile photo, then sets MainActivity's pending photo state and
 * opens the image picker.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

internal class PhotoPrimaryChangeDialog(
    private val activity: MainActivity,
    private val target: LinearLayout,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(activity)
            .setTitle("Change primary photo?")
            .setMessage("The live-photo replacement is approved immediately. Fake or misleading photos may lead to account blocking.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Choose photo") { _, _ ->
                activity.managingProfilePhotos = true
                // The pending fields are set before the picker launches because its result arrives
                // later through the activity; pendingPhotoAfterUpload then reopens photo
                // management on the same target with the same back action.
                activity.replacingPrimaryProfilePhoto = true
                activity.pendingProfilePhotoSlot = 1
                activity.pendingPhotoManagementHost = target
                activity.pendingPhotoAfterUpload = { activity.showPhotoManagement(target, onBack) }
                activity.pickProfilePhoto.launch("image/*")
            }
            .show()
    }
}
