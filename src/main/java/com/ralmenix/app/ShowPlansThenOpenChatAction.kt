/*
 * Shows the Mingle Plus plans screen in the given root layout. It hands that screen an
 * OpenChatAfterPlansAction built from the same values, so the plans screen can reopen this chat
 * with the same partner details and return tab.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ShowPlansThenOpenChatAction(
    private val activity: MainActivity,
    private val root: LinearLayout,
    private val chatId: String,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
    private val isDirectChat: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.showMinglePlusPlans(
            root,
            OpenChatAfterPlansAction(activity, chatId, partnerName, partnerPhotoUrl, partnerPresence, returnTab, isDirectChat)
        )
    }
}
