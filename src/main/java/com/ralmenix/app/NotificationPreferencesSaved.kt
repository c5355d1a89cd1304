/*
 * Confirms a successful notification preference save with a toast and ignores the response body.
 */
package com.ralmenix.app

internal class NotificationPreferencesSaved(private val activity: MainActivity) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        activity.toast("Notification preferences saved.")
    }
}
