/*
 * Defers playback of one encoded voice clip until the callback is invoked.
 */
package com.ralmenix.app

internal class VoicePlaybackAction(
    private val activity: MainActivity,
    private val encodedAudio: String,
) : () -> Unit {
    override fun invoke() {
        activity.playVoiceMessage(encodedAudio)
    }
}
