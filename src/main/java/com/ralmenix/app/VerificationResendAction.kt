/*
 * Disables the shared button and shows a sending label, then asks for a new verification code; the
 * done handler starts the countdown and the error handler restores the button.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.TextView

import kotlin.jvm.internal.Ref

internal class VerificationResendAction(
    private val resendButton: Ref.ObjectRef<Button>,
    private val activity: MainActivity,
    private val email: String,
    private val status: TextView
) : () -> Unit {
    override fun invoke() {
        // Disabling the button first stops repeat taps while the request is pending.
        resendButton.element.isEnabled = false
        resendButton.element.text = "Sending code..."
        // The request body is left at its default.
        activity.api.authenticate(
            "verification/resend",
            onSuccess = VerificationResendDoneHandler(activity, email, resendButton),
            onFailure = VerificationResendErrorHandler(status, activity, resendButton)
        )
    }
}
