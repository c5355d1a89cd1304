/*
 * Discards a pending voice recording. It deletes the file, clears the activity's pending reference
 * only if that reference still points at this file, and resets the record button's label and
 * description.
 */
package com.ralmenix.app

import android.widget.Button
import java.io.File

internal class ClearPendingVoiceMessageAction(
    private val file: File,
    private val activity: MainActivity,
    private val recordVoice: Button
) : () -> Unit {
    override fun invoke() {
        file.delete()
        if (activity.pendingVoiceMessageFile == file) activity.pendingVoiceMessageFile = null
        recordVoice.text = "🎙"
        recordVoice.contentDescription = "Record a voice message"
    }
}
