/*
 * Chat action for a discovery profile that opens the chat only when the profile map holds a
 * non-blank matchId. Otherwise it shows a message saying a mutual like must come first.
 */
package com.ralmenix.app

class DiscoveryChatAction(
    private val profile: Map<*, *>,
    private val activity: MainActivity,
    private val name: String,
    private val path: String?,
    private val details: String,
) : () -> Unit {
    override fun invoke() {
        val matchId = profile["matchId"]?.toString()?.takeIf { it.isNotBlank() }
        if (matchId != null) activity.openChat(matchId, name, path, details) else activity.showMessage("Chat after a match", "Like each other to start a conversation.")
    }
}
