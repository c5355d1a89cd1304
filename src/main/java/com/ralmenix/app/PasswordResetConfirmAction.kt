/*
 * Validates the password-reset form and, if it passes, sends the email, code and new password to
 * the password-reset/confirm endpoint. The button is read through a Ref whose element must be set
 * before invoke runs; it is disabled while the request runs and re-enabled only on failure, when
 * the server error is shown in the status view.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class PasswordResetConfirmAction(
    private val code: EditText,
    private val password: EditText,
    private val status: TextView,
    private val confirmPassword: EditText,
    private val resetButton: Ref.ObjectRef<Button>,
    private val activity: MainActivity,
    private val email: String
) : () -> Unit {
    override fun invoke() {
        val enteredCode = code.text.toString()
        val newPassword = password.text.toString()
        // The checks run in order and only the first failure is shown, so code "12a4" reports the
        // digits message even if the passwords also differ.
        when {
            !Regex("^\\d{4}$").matches(enteredCode) -> status.text = "Enter all 4 digits from your email."
            newPassword.length != 8 -> status.text = "Your new password must be exactly 8 characters long."
            newPassword != confirmPassword.text.toString() -> status.text = "The passwords do not match."
            else -> {
                resetButton.element!!.isEnabled = false
                status.text = "Verifying your code..."
                activity.api.authenticate(
                    "password-reset/confirm",
                    mapOf("email" to email, "code" to enteredCode, "password" to newPassword),
                    {
                        activity.verificationResendTimer?.cancel()
                        activity.toast("Password updated. Welcome back to Ralmenix.")
                        activity.openProfileOrHome()
                    },
                    {
                        status.text = activity.userFacingError(it, "Could not reset the password.")
                        resetButton.element!!.isEnabled = true
                    }
                )
            }
        }
    }
}
