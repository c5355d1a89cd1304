/*
 * Logs a failed violation recording as a warning and otherwise swallows the error.
 */
package com.ralmenix.app

import android.util.Log

internal object ViolationRecordingFailureLogger : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        Log.w("NorvaleContactProtection", "Violation could not be recorded.", error)
    }
}
