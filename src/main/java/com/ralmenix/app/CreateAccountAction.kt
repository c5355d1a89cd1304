/*
 * Final sign-up step with full profile answers: checks the password pair, then passes every
 * collected field, including education, height and relationship goals, to
 * activity.createEmailAccount.
 */
package com.ralmenix.app

import android.widget.EditText
import java.time.LocalDate

internal class CreateAccountAction(
    private val password: EditText,
    private val confirmPassword: EditText,
    private val activity: MainActivity,
    private val firstName: String,
    private val emailAddress: String,
    private val birthDate: LocalDate,
    private val gender: String,
    private val education: String,
    private val heightFeet: Int,
    private val heightInches: Int,
    private val interestedIn: String,
    private val relationshipGoals: List<String>,
) : () -> Unit {
    override fun invoke() {
        val value = password.text.toString()
        // Length is checked before equality, so a 7-character password is rejected even when both
        // fields agree; the raw, untrimmed text is compared.
        if (value.length != 8 || value != confirmPassword.text.toString()) {
            activity.toast("Enter and confirm a password that is exactly 8 characters long.")
        } else {
            activity.createEmailAccount(
                firstName,
                emailAddress,
                birthDate,
                gender,
                education,
                heightFeet,
                heightInches,
                interestedIn,
                relationshipGoals,
                value
            )
        }
    }
}
