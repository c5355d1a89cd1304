/*
 * Validates the typed email for sign-in, saves it as a registration draft and moves on to the
 * password step.
 */
package com.ralmenix.app

import android.widget.EditText

internal class SignInContinueAction(
    private val email: EditText,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        val address = email.text.toString().trim().lowercase()
        if (!activity.isGmailAddress(address)) {
            activity.toast("Enter a valid @gmail.com address to continue.")
            return
        }
        activity.draftPreferences.edit().putString("registration_email", address).apply()
        activity.showSignInPassword(address)
    }
}
