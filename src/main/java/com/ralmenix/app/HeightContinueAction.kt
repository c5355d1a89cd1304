/*
 * Validates a height in feet and inches, stores both in draft preferences, then picks the next
 * sign-up step from a saved interested-in value.
 */
package com.ralmenix.app

import android.widget.EditText
import java.time.LocalDate

internal class HeightContinueAction(
    private val feet: EditText,
    private val inches: EditText,
    private val activity: MainActivity,
    private val emailAddress: String,
    private val firstName: String,
    private val birthDate: LocalDate,
    private val gender: String,
    private val education: String,
) : () -> Unit {
    override fun invoke() {
        val feetValue = feet.text.toString().toIntOrNull()
        val inchesValue = inches.text.toString().toIntOrNull()
        // Non-numeric or out-of-range input is rejected: 5 ft 11 in passes, while 9 ft or 12 in
        // does not.
        if (feetValue == null || feetValue !in 3..8 || inchesValue == null || inchesValue !in 0..11) {
            activity.toast("Enter a height from 3 ft 0 in to 8 ft 11 in.")
        } else {
            activity.draftPreferences.edit()
                .putString("registration_height_feet", feetValue.toString())
                .putString("registration_height_inches", inchesValue.toString())
                .apply()
            // A saved interest counts only if it is one of the listed values; anything else is
            // treated as missing.
            val interestedIn = activity.draftPreferences.getString("registration_interested_in", null)
                ?.takeIf { it in listOf("Man", "Woman", "Non-Binary", "Trans Man", "Trans Woman", "Men", "Women") }
            // Without a valid interest the flow returns to the gender step; with one it skips
            // ahead to relationship goals using the new height.
            if (interestedIn == null) {
                activity.showSignUpGender(emailAddress, firstName, birthDate)
            } else {
                activity.showSignUpRelationshipGoals(emailAddress, firstName, birthDate, gender, education, feetValue, inchesValue, interestedIn)
            }
        }
    }
}
