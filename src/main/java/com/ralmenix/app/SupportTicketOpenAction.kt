/*
 * Click action that opens one support ticket's conversation in the shared host, keeping the back
 * callback for returning.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class SupportTicketOpenAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val ticket: Map<String, Any?>,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.showSupportTicket(host, ticket, onBack)
    }
}
