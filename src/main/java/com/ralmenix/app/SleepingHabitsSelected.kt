/*
 * Writes the picked sleeping-habits option into the shared details map under "sleepingHabits".
 */
package com.ralmenix.app

internal class SleepingHabitsSelected(private val details: LinkedHashMap<String, Any?>) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "sleepingHabits", value)
    }
}
