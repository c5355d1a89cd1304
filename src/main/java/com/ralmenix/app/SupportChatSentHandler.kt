/*
 * After a support message is sent, confirms it to the user and reshows the support chat in the
 * same host with the same back callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class SupportChatSentHandler(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onBack: () -> Unit
) : (Map<*, *>) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: Map<*, *>) {
        activity.showMessage("Message sent", "The Ralmenix support team will get back to you.")
        activity.showSupportChat(host, onBack)
    }
}
