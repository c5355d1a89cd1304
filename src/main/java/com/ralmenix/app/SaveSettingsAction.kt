/*
 * Builds one SavePreferences and either runs it directly or gives it to LocationPermissionResult.
 * That callback runs it after storing whether the location could be saved.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import kotlin.jvm.internal.Ref

/**
 * Saves the settings; if the location option was changed but no location is
 * ready yet, the current location is requested first.
 */
internal class SaveSettingsAction(
    private val locationTouched: Ref.BooleanRef,
    private val locationReady: Ref.BooleanRef,
    private val activity: MainActivity,
    private val preferences: LinkedHashMap<String, Any?>,
    private val local: SharedPreferences,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        val savePreferences = SavePreferences(
            preferences,
            activity,
            local,
            locationReady,
            onDone
        )

        // For example, touched true and ready false asks for the location first. Touched false, or
        // ready already true, saves at once without asking.
        if (locationTouched.element && !locationReady.element) {
            activity.saveCurrentLocation(
                LocationPermissionResult(
                    locationReady,
                    local,
                    activity,
                    savePreferences
                )
            )
        } else {
            savePreferences()
        }
    }
}
