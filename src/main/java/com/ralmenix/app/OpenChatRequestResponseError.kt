/*
 * Error path of the respondChatRequest call: re-enables the accept and block buttons disabled by
 * OpenChatDecision so the user can answer again, then shows the error.
 */
package com.ralmenix.app

import android.widget.Button

internal class OpenChatRequestResponseError(private val acceptChatRequest: Button, private val blockChatRequest: Button, private val activity: MainActivity) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        acceptChatRequest.isEnabled = true
        blockChatRequest.isEnabled = true
        activity.showError("Could not respond to chat request", error)
    }
}
