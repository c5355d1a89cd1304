/*
 * Stores the checked chip goals in the draft preferences, then saves the profile only when a
 * captured photo file exists and otherwise skips profile setup.
 */
package com.ralmenix.app

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class SignUpGoalsSaveAction(
    private val choices: ChipGroup,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        // A checked chip that isn't found or lacks a String tag is dropped.
        val selected = choices.checkedChipIds.mapNotNull { id -> choices.findViewById<Chip>(id)?.tag as? String }
        activity.draftPreferences
            .edit()
            .putStringSet("registration_relationship_goals", selected.toSet())
            .apply()
        if (activity.capturedPhoto?.isFile == true) {
            activity.saveProfileFromDraft()
        } else {
            activity.skipProfileSetup()
        }
    }
}
