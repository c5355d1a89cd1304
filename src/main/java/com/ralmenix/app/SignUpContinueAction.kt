/*
 * Validates the typed email for sign-up, saves it to draft preferences and moves on to the name
 * step.
 */
package com.ralmenix.app

import android.widget.EditText

internal class SignUpContinueAction(
    private val email: EditText,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        val address = email.text.toString().trim().lowercase()
        if (!activity.isGmailAddress(address)) {
            activity.toast("Enter a valid @gmail.com address to continue.")
            // Invalid input only shows a toast; nothing is saved and the screen stays.
            return
        }
        activity.draftPreferences.edit().putString("registration_email", address).apply()
        activity.showSignUpName(address)
    }
}
