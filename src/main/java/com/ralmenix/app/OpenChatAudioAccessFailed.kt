/*
 * Handles a failed audio access check: hides the voice-record button, shows the error, and still
 * calls ensureWalletAndStartChat so opening the chat goes on.
 */
package com.ralmenix.app

import android.view.View
import android.widget.Button

internal class OpenChatAudioAccessFailed(
    private val recordVoice: Button,
    private val activity: MainActivity,
    private val ensureWalletAndStartChat: () -> Unit,
) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        recordVoice.visibility = View.GONE

        activity.showError("Could not check audio access", error)
        ensureWalletAndStartChat()
    }
}
