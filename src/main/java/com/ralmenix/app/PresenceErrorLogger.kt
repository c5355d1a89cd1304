/*
 * Error callback that logs a failed presence heartbeat as a warning, including the exception.
 */
package com.ralmenix.app

import android.util.Log

internal object PresenceErrorLogger : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        Log.w("RalmenixPresence", "Presence heartbeat failed.", error)
    }
}
