/*
 * Final sign-up step for accounts made without the extra profile questions: checks the password
 * pair, then hands name, email, birth date, gender, interest and password to
 * activity.createEmailAccountWithoutProfileQuestions.
 */
package com.ralmenix.app

import android.widget.EditText
import java.time.LocalDate

internal class CreateAccountWithoutQuestionsAction(
    private val password: EditText,
    private val confirmPassword: EditText,
    private val activity: MainActivity,
    private val firstName: String,
    private val emailAddress: String,
    private val birthDate: LocalDate,
    private val gender: String,
    private val interestedIn: String,
) : () -> Unit {
    override fun invoke() {
        val value = password.text.toString()
        // Both fields must match and be exactly 8 characters; "abc12345" twice passes, while a
        // 9-character or mismatched pair only shows the toast.
        if (value.length != 8 || value != confirmPassword.text.toString()) {
            activity.toast("Enter and confirm a password that is exactly 8 characters long.")
        } else {
            activity.createEmailAccountWithoutProfileQuestions(
                firstName,
                emailAddress,
                birthDate,
                gender,
                interestedIn,
                value
            )
        }
    }
}
