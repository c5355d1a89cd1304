/*
 * Writes the chosen smoking answer as text under "smokes" in the shared details map.
 */
package com.ralmenix.app

import java.util.LinkedHashMap

class ProfileEditSmokesSetter(
    private val details: LinkedHashMap<String, Any?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "smokes", value)
    }
}
