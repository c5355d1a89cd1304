/*
 * A true result sets the preference location_auto_saved, and apply writes it in the background; a
 * false result leaves the flag unchanged.
 */
package com.ralmenix.app

import android.content.SharedPreferences

/** Remembers that the automatic location was saved. */
internal class RequestAutomaticLocationResultHandler(
    private val preferences: SharedPreferences
) : (Boolean) -> Unit {
    override fun invoke(saved: Boolean) {
                if (saved) preferences.edit().putBoolean("location_auto_saved", true).apply()
    }
}
