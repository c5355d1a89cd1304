/*
 * Stand-in for the device's camera, which Robolectric does not have: it answers the app's camera
 * request by writing a JPEG to the output Uri that the app handed over, as the camera app would.
 */
package com.ralmenix.stubs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf

object StubCamera {
    /** Takes the picture the app asked for; false when no camera request is waiting. */
    fun answer(activity: Activity, jpeg: ByteArray = StubProfiles.jpeg(64)): Boolean {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: return false
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: request.intent.clipData?.getItemAt(0)?.uri ?: return false
        activity.contentResolver.openOutputStream(output)!!.use { it.write(jpeg) }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent())
        return true
    }
}
