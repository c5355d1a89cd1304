/*
 * Asks the user to confirm removing one gallery photo, then calls removeProfilePhoto with that
 * photo's id.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

internal class PhotoRemoveDialog(
    private val activity: MainActivity,
    private val photoId: String,
    private val target: LinearLayout,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(activity)
            .setTitle("Remove this photo?")
            .setMessage("This removes the selected gallery photo from your profile.")
            .setNegativeButton("Keep", null)
            .setPositiveButton("Remove") { _, _ ->
                activity.api.call("removeProfilePhoto", mapOf("photoId" to photoId), {
                    // The management screen is rebuilt on the same target so the removed photo
                    // disappears, then a toast confirms; a failure goes to showError and leaves
                    // the screen as it was.
                    activity.showPhotoManagement(target, onBack)
                    activity.toast("Photo removed.")
                }, { activity.showError("Could not remove photo", it) })
            }
            .show()
    }
}
