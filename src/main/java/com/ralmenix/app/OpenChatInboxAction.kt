/*
 * Opens the chat inbox in the section once the shared profileLoaded flag is set. Until then it
 * only shows a toast saying the profile is still loading.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class OpenChatInboxAction(private val profileLoaded: BooleanArray, private val activity: MainActivity, private val section: LinearLayout) : () -> Unit {
    override fun invoke() {
        if (profileLoaded[0]) {
            activity.loadChatInbox(section)
        }
        else {
            activity.toast("Your profile is still loading.")
        }
    }

}
