/*
 * Writes the picked zodiac text into the shared details map under "zodiac", serving as
 * ProfileEditZodiac's setValue.
 */
package com.ralmenix.app

import java.util.LinkedHashMap

class ProfileEditZodiacSetter(
    private val details: LinkedHashMap<String, Any?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "zodiac", value)
    }
}
