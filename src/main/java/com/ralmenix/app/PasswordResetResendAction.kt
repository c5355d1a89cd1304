/*
 * Requests a new password-reset code for the given email, disabling the resend button and changing
 * its label while the call runs. On success the status shows a neutral message and
 * startVerificationResendCountdown takes over the button; on failure the error is shown and the
 * button is restored.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class PasswordResetResendAction(
    private val resendButton: Ref.ObjectRef<Button>,
    private val activity: MainActivity,
    private val email: String,
    private val status: TextView
) : () -> Unit {
    override fun invoke() {
        resendButton.element!!.isEnabled = false
        resendButton.element!!.text = "Sending code..."
        activity.api.authenticate(
            "password-reset/request",
            mapOf("email" to email),
            {
                status.text = "If an account exists, a new reset code has been sent."
                activity.startVerificationResendCountdown(resendButton.element!!)
            },
            {
                status.text = activity.userFacingError(it, "Could not resend the code.")
                resendButton.element!!.isEnabled = true
                resendButton.element!!.text = "Resend code"
            }
        )
    }
}
