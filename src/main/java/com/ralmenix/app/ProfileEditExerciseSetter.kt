/*
 * Writes the chosen exercise frequency as text under "exercise" in the shared details map.
 */
package com.ralmenix.app

import java.util.LinkedHashMap

class ProfileEditExerciseSetter(
    private val details: LinkedHashMap<String, Any?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "exercise", value)
    }
}
