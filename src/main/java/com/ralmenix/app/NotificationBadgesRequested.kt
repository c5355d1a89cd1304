/*
 * Answers any response by fetching the notification list, whose counts then update the unread
 * badges; errors are only logged.
 */
package com.ralmenix.app

internal class NotificationBadgesRequested(private val activity: MainActivity) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // The request payload is left at its default.
        activity.api.call(
            "listNotifications",
            onSuccess = NotificationCountsUpdated(activity),
            onFailure = NotificationBadgeRefreshFailed
        )
    }
}
