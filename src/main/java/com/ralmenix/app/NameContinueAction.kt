/*
 * Checks the trimmed first name, saves it as a registration draft and moves on to the birth-date
 * step.
 */
package com.ralmenix.app

import android.widget.EditText

internal class NameContinueAction(
    private val firstName: EditText,
    private val activity: MainActivity,
    private val emailAddress: String,
) : () -> Unit {
    override fun invoke() {
        val name = firstName.text.toString().trim()
        // Length is measured after trimming: " Al " counts as 2 and passes, "A" is rejected.
        if (name.length !in 2..30) {
            activity.toast("Enter a first name between 2 and 30 characters.")
        } else {
            activity.draftPreferences.edit().putString("registration_name", name).apply()
            activity.showSignUpBirthDate(emailAddress, name)
        }
    }
}
