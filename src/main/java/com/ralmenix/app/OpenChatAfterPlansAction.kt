/*
 * Wraps a call to MainActivity.openChat with the chat and partner details it holds, so reopening
 * that chat can be passed around as a plain no-argument callback.
 */
package com.ralmenix.app

internal class OpenChatAfterPlansAction(
    private val activity: MainActivity,
    private val chatId: String,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
    private val isDirectChat: Boolean
) : () -> Unit {
    override fun invoke() { activity.openChat(chatId, partnerName, partnerPhotoUrl, partnerPresence, returnTab, isDirectChat) }
}
