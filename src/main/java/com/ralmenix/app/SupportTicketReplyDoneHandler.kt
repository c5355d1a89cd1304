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
) : (Map<*, *>) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: Map<*, *>) {
        activity.showSupportChat(host, onBack)
    }
}
