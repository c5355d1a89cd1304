/*
 * Checks the selected relationship goals, stores them in the draft preferences and opens the
 * sign-up details screen, passing on the fields gathered in earlier steps.
 */
package com.ralmenix.app

import java.time.LocalDate

internal class SignUpGoalsContinueAction(
    private val relationshipOptions: List<String>,
    private val activity: MainActivity,
    private val emailAddress: String,
    private val firstName: String,
    private val birthDate: LocalDate,
    private val gender: String,
    private val education: String,
    private val heightFeet: Int,
    private val heightInches: Int,
    private val interestedIn: String,
    private val selectedGoals: LinkedHashSet<String>
) : () -> Unit {
    override fun invoke() {
        // Filtering the option list keeps the options' order and drops any selection that isn't
        // one of the options, so the set's own insertion order doesn't matter.
        val goals = relationshipOptions.filter(selectedGoals::contains)
        // For example, five valid picks stop here with a toast, while two pass on.
        if (goals.isEmpty() || goals.size > 4) {
            activity.toast("Choose between 1 and 4 relationship goals.")
        } else {
            activity.draftPreferences
                .edit()
                .putStringSet("registration_relationship_goals", goals.toSet())
                .apply()
            activity.showSignUpDetails(
                emailAddress,
                firstName,
                birthDate,
                gender,
                education,
                heightFeet,
                heightInches,
                interestedIn,
                goals
            )
        }
    }
}
