/*
 * After a ticket reply succeeds, reshows the support chat in the same host with the same back
 * callback and ignores the response.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class SupportTicketReplyDoneHandler(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onBack: () -> Unit
) : (Map<String, Any?>) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: Map<String, Any?>) {
        activity.showSupportChat(host, onBack)
    }
}
