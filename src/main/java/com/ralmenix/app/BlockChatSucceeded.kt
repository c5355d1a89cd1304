/*
 * After a successful block, stops chat polling and returns home, greeting the current display name
 * or "there".
 */
package com.ralmenix.app

internal class BlockChatSucceeded(
    private val mainActivity: MainActivity,
) : Function1<Map<*, *>, Unit> {
    override fun invoke(response: Map<*,*>) { mainActivity.stopChatPolling(); mainActivity.toast("Profile blocked."); mainActivity.showHome(mainActivity.api.currentDisplayName()?:"there") }
}
