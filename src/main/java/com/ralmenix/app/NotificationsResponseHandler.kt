/*
 * Renders a notifications response as cards in the list, then asks the server to mark the unread
 * ones read. A successful mark call goes to NotificationsMarkedReadHandler to refresh the unread
 * count, while a failure is only logged.
 */
package com.ralmenix.app

import android.util.Log
import android.widget.LinearLayout

internal class NotificationsResponseHandler(
    private val list: LinearLayout,
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        list.removeAllViews()
        // Absent or non-list items and non-map entries are dropped rather than failing, so a
        // malformed response shows the empty-state card.
        val notifications = (response["items"] as? List<*>).orEmpty().mapNotNull { it as? Map<*, *> }
        if (notifications.isEmpty()) {
            list.addView(activity.card("You’re all caught up", "New messages, likes, matches, and nudges will appear here."))
            return
        }
        notifications.forEach { item ->
            val title = item["title"]?.toString()?.takeIf { it.isNotBlank() } ?: "Ralmenix update"
            val body = item["body"]?.toString()?.takeIf { it.isNotBlank() } ?: "Open Ralmenix to view this update."
            // Only a read flag that is exactly Boolean true counts as read; a missing flag gets
            // the bullet prefix, and its id is sent in the mark-read call below.
            val unreadTitle = if (item["read"] == true) title else "• $title"
            list.addView(activity.card(unreadTitle, body))
            list.addView(activity.space(8))
        }
        // Mark the notifications just shown as read on the server.
        val unreadIds = notifications
            .filter { it["read"] != true }
            .mapNotNull { it["id"]?.toString() }
        if (unreadIds.isNotEmpty()) {
            activity.api.call(
                "markNotificationsRead",
                mapOf("ids" to unreadIds),
                NotificationsMarkedReadHandler(activity),
                { error -> Log.w("RalmenixNotifications", "Could not mark viewed notifications as read.", error) }
            )
        }
    }
}
