/*
 * Shows a failed code verification in the status line, using the activity's user-facing message
 * with a fallback text.
 */
package com.ralmenix.app

import android.widget.TextView

internal class VerificationErrorHandler(val status: TextView, val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        status.text = activity.userFacingError(error, "The code could not be verified.")
    }
}
