/*
 * Asks the user to confirm sending a password reset code to their stored email, then passes that
 * address to activity.sendPasswordReset.
 */
package com.ralmenix.app

import androidx.appcompat.app.AlertDialog

internal class PasswordResetDialog(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val email = activity.api.currentEmail().orEmpty()
        // A null or blank email shows a sign-in message instead of the dialog.
        if (email.isBlank()) activity.showMessage("Password", "Sign in again to manage your password.")
        else AlertDialog.Builder(activity)
            .setTitle("Reset password?")
            .setMessage("We will send a password reset code to $email.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Send code") { _, _ -> activity.sendPasswordReset(email) }
            .show()
    }
}
