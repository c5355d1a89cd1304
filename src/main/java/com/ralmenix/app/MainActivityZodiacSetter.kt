/*
 * Writes a chosen zodiac value into details under the "zodiac" key through
 * setTextDetail.
 */
package com.ralmenix.app

internal class MainActivityZodiacSetter(
    private val details: LinkedHashMap<String, Any?>,
) : (String) -> Unit {
    override fun invoke(value: String) = setTextDetail(details, "zodiac", value)
}
