/*
 * A refresh failure is only logged under the RalmenixNotifications tag, and nothing is shown to the
 * user.
 */
package com.ralmenix.app

import android.util.Log

/** Logs a failed unread-message count refresh. */
internal object RefreshUnreadMessageCountErrorLogger : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        Log.w("RalmenixNotifications", "Unread-message count refresh failed.", error)
    }
}
