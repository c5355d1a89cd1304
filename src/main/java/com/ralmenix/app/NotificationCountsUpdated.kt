/*
 * Stores the unread notification and activity counts from a response, using zero for missing
 * values, then runs the badge refresh callback if one is set.
 */
package com.ralmenix.app

internal class NotificationCountsUpdated(private val activity: MainActivity) : (Map<*, *>) -> Unit {
    override fun invoke(updated: Map<*, *>) {
        activity.unreadNotificationCount = (updated["unreadCount"] as? Number)?.toInt() ?: 0
        activity.unreadActivityCount = (updated["unreadActivityCount"] as? Number)?.toInt() ?: 0
        activity.refreshUnreadBadge?.invoke()
    }
}
