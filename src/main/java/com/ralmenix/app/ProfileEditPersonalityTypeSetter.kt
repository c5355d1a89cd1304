/*
 * Stores the chosen personality type as text under "personalityType" in the shared details map for
 * ProfileEditPersonalityType.
 */
package com.ralmenix.app

import java.util.LinkedHashMap

class ProfileEditPersonalityTypeSetter(
    private val details: LinkedHashMap<String, Any?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "personalityType", value)
    }
}
