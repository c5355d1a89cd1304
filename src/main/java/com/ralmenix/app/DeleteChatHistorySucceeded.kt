/*
 * After one conversation is deleted, stops chat polling and returns home with the display name or
 * "there".
 */
package com.ralmenix.app

internal class DeleteChatHistorySucceeded(
    private val mainActivity: MainActivity,
) : Function1<Map<*, *>, Unit> {
    override fun invoke(response: Map<*,*>) { mainActivity.stopChatPolling(); mainActivity.toast("Conversation deleted."); mainActivity.showHome(mainActivity.api.currentDisplayName()?:"there") }
}
