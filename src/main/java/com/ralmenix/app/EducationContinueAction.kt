/*
 * Reads the checked education radio button, saves the choice to draft preferences and moves on to
 * the height step.
 */
package com.ralmenix.app

import android.widget.RadioButton
import android.widget.RadioGroup
import java.time.LocalDate

internal class EducationContinueAction(
    private val choices: RadioGroup,
    private val educationLevels: List<String>,
    private val activity: MainActivity,
    private val emailAddress: String,
    private val firstName: String,
    private val birthDate: LocalDate,
    private val gender: String,
) : () -> Unit {
    override fun invoke() {
        // The level comes from the button's tag, not its label; with nothing checked the id is -1,
        // the lookup finds no view and education is null.
        val education = choices.findViewById<RadioButton>(choices.checkedRadioButtonId)?.tag?.toString()
        // A tag missing from educationLevels is rejected just like no choice.
        if (education == null || education !in educationLevels) {
            activity.toast("Choose your level of education to continue.")
        } else {
            activity.draftPreferences.edit().putString("registration_education", education).apply()
            activity.showSignUpHeight(emailAddress, firstName, birthDate, gender, education)
        }
    }
}
