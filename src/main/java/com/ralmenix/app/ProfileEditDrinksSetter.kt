/*
 * Writes the chosen drinking answer as text under "drinks" in the shared details map.
 */
package com.ralmenix.app

import java.util.LinkedHashMap

class ProfileEditDrinksSetter(
    private val details: LinkedHashMap<String, Any?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "drinks", value)
    }
}
