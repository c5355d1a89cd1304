/*
 * On a failed notifications load, the list is replaced by an error card and a Retry button that
 * reruns showNotifications with the same host and back action; after notifications are marked
 * read, the unread count is refreshed.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class NotificationsLoadErrorHandler(
    private val list: LinearLayout,
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onBack: () -> Unit
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        list.removeAllViews()
        list.addView(activity.card("Could not load notifications", activity.userFacingError(error, "Please try again.")))
        list.addView(activity.primaryButton("Retry") { activity.showNotifications(host, onBack) })
    }
}

internal class NotificationsMarkedReadHandler(private val activity: MainActivity) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        activity.refreshUnreadNotificationCount()
    }
}
