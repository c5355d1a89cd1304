/*
 * Handles a chat-start response by opening the conversation when the response carries a usable
 * matchId, and otherwise tells the user the chat is unavailable.
 */
package com.ralmenix.app

internal class MainActivityOnlineMemberOpener(
    private val activity: MainActivity,
    private val name: String,
    private val profile: Map<*, *>,
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // A missing, null or blank value all become null here; for example, " " is rejected.
        val matchId = response["matchId"]?.toString()?.takeIf(String::isNotBlank)
        if (matchId == null) {
            activity.showMessage(
                "Chat unavailable",
                "Could not open this conversation. Please try again.",
            )
        } else {
            activity.openChat(
                matchId = matchId,
                name = name,
                photo = profile["photoUrl"]?.toString(),
                statusText = "Online now",
                local = response["isDirect"] == true,
            )
        }
    }
}
