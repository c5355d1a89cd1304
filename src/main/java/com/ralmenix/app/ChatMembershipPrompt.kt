/*
 * Opens the membership screen and, once it completes, reopens the same chat with the saved partner
 * details and tab.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ChatMembershipPrompt(
    private val activity: MainActivity,
    private val root: LinearLayout,
    private val chatId: String,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
) : () -> Unit {
    override fun invoke() {
        // The trailing lambda captures the constructor values, so the chat reopens exactly as it
        // was described at construction.
        activity.showMembershipAndCoins(root) {
            activity.openChat(chatId, partnerName, partnerPhotoUrl, partnerPresence, returnTab)
        }
    }
}
