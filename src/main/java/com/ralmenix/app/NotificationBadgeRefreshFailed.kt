/*
 * Logs a failed badge-count refresh as a warning and does not tell the user.
 */
package com.ralmenix.app

import android.util.Log

internal object NotificationBadgeRefreshFailed : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        Log.w("RalmenixNotifications", "Could not refresh notification badges.", error)
    }
}
