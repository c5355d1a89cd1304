/*
 * When a verification code resend fails, shows a user-facing error in the status view and turns
 * the shared button back into an enabled resend button.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.TextView

import kotlin.jvm.internal.Ref

internal class VerificationResendErrorHandler(
    private val status: TextView,
    private val activity: MainActivity,
    private val resendButton: Ref.ObjectRef<Button>
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        status.text = activity.userFacingError(error, "Could not resend the code.")
        resendButton.element.isEnabled = true
        resendButton.element.text = "Resend code"
    }
}
