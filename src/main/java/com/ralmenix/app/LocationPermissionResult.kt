/*
 * Runs with the result of a location request. It updates both the shared in-memory flag and its
 * local copy before savePreferences runs, so the later save sees the new value.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import kotlin.jvm.internal.Ref

/**
 * Stores whether the location could be saved, warns when distance matching is
 * unavailable, and then saves the preferences either way.
 */
internal class LocationPermissionResult(
    private val locationReady: Ref.BooleanRef,
    private val local: SharedPreferences,
    private val activity: MainActivity,
    private val savePreferences: () -> Unit
) : Function1<Boolean, Unit> {

    override fun invoke(granted: Boolean) {
        locationReady.element = granted
        local.edit().putBoolean("discovery_location_ready", granted).apply()
        if (!granted) {
            activity.showMessage(
                "Distance filter unavailable",
                "Your other settings will be saved, but distance matching needs location permission."
            )
        }
        // Saving goes ahead whether or not location was granted; a denial only adds the warning.
        savePreferences()
    }
}
