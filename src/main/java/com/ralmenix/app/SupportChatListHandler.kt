/*
 * Fills the host with a card and a conversation button for each ticket in a support list response,
 * or adds one placeholder line when the list is empty.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class SupportChatListHandler(
    private val host: LinearLayout,
    private val activity: MainActivity,
    private val onBack: () -> Unit
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // A missing items value, or one that isn't a list, is treated as an empty list.
        val items = response["items"] as? List<*> ?: emptyList<Any?>()
        if (items.isEmpty()) {
            host.addView(activity.label("No support messages yet.", 14, activity.muted))
        } else {
            items.forEach { raw ->
                val ticket = raw as? Map<String, Any?> ?: return@forEach
                host.addView(activity.space(8))
                host.addView(activity.card(ticket["subject"]?.toString() ?: "Support request", "Status: ${ticket["status"] ?: "open"}"))
                host.addView(activity.textButton("View conversation", SupportTicketOpenAction(activity, host, ticket, onBack)))
            }
        }
    }
}
