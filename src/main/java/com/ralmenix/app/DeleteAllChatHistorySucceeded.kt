/*
 * After all conversations are deleted, stops chat polling and returns home, greeting the current
 * display name or "there".
 */
package com.ralmenix.app

internal class DeleteAllChatHistorySucceeded(
    private val mainActivity: MainActivity,
) : Function1<Map<*, *>, Unit> {
    override fun invoke(response: Map<*,*>) { mainActivity.stopChatPolling(); mainActivity.toast("All conversations deleted."); mainActivity.showHome(mainActivity.api.currentDisplayName()?:"there") }
}
