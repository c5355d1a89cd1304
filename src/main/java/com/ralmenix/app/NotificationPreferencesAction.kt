/*
 * Callable action that opens the notification preferences screen through MainActivity.
 */
package com.ralmenix.app

internal class NotificationPreferencesAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.showNotificationPreferences()
    }
}
