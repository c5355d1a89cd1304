/*
 * Builds a payload from nine keys of the shared preferences map and calls the backend's
 * updateMemberPreferences. On success, PreferencesSaved stores the values locally and finishes; on
 * failure, PreferencesSaveFailed reports the error.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import kotlin.jvm.internal.Ref

/**
 * Sends the discovery and privacy preferences to the backend.
 */
internal class SavePreferences(
    private val preferences: LinkedHashMap<String, Any?>,
    private val activity: MainActivity,
    private val local: SharedPreferences,
    private val locationReady: Ref.BooleanRef,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        // A missing key becomes a null value in the payload rather than being dropped. Any other
        // keys in the map are not sent.
        val payload = mapOf(
            "showMe" to preferences["showMe"],
            "minAge" to preferences["minAge"],
            "maxAge" to preferences["maxAge"],
            "distanceMiles" to preferences["distanceMiles"],
            "location" to preferences["location"],
            "photosOnly" to preferences["photosOnly"],
            "browseInvisibly" to preferences["browseInvisibly"],
            "publicProfile" to preferences["publicProfile"],
            "language" to preferences["language"]
        )
        // The payload is wrapped under a single preferences key.
        activity.api.call(
            "updateMemberPreferences",
            mapOf("preferences" to payload),
            PreferencesSaved(
                local,
                preferences,
                locationReady,
                activity,
                onDone
            ),
            PreferencesSaveFailed(activity)
        )
    }
}
