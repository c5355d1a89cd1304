/*
 * Writes the picked sleeping-habits option into the shared details map under "sleepingHabits".
 */
package com.ralmenix.app

private class SleepingHabitsSelected(private val details: LinkedHashMap<String, Any>) : (String) -> Unit {
    override fun invoke(value: String) {
        beginProfileEditSetTextDetail(details, "sleepingHabits", value)
    }
}
