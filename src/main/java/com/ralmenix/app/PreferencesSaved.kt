/*
 * Runs when the backend save succeeds and ignores the returned map. It copies the in-memory
 * preferences and the locationReady flag into local storage, shows a toast, then calls onDone.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import kotlin.jvm.internal.Ref

/**
 * Copies the saved discovery settings into the local preferences, then
 * finishes.
 */
internal class PreferencesSaved(
    private val local: SharedPreferences,
    private val preferences: LinkedHashMap<String, Any?>,
    private val locationReady: Ref.BooleanRef,
    private val activity: MainActivity,
    private val onDone: () -> Unit
) : Function1<Map<*, *>, Unit> {

    override fun invoke(response: Map<*, *>) {
        // minAge, maxAge and distanceMiles must hold Int values. A missing or non-Int entry makes
        // its cast throw before apply, so nothing is stored. photosOnly is stored as true only
        // when the entry is exactly Boolean true.
        local.edit()
            .putString("discovery_show_me", preferences["showMe"]?.toString())
            .putInt("discovery_min_age", preferences["minAge"] as Int)
            .putInt("discovery_max_age", preferences["maxAge"] as Int)
            .putInt("discovery_distance_miles", preferences["distanceMiles"] as Int)
            .putString("discovery_location", preferences["location"]?.toString())
            .putBoolean("discovery_photos_only", preferences["photosOnly"] == true)
            .putBoolean("discovery_location_ready", locationReady.element)
            .apply()

        activity.toast("Settings saved.")
        onDone()
    }
}
