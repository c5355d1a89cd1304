/*
 * Shows a four-item list dialog built from the location name. The first three items write a scope
 * string into the shared preferences map. The last item asks the activity to save the current
 * location, passing a callback that shares the same locationReady flag and local preferences.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * Lets the member choose how far discovery reaches, or refresh the saved
 * approximate location.
 */
internal class LocationOptionsDialog(
    private val activity: MainActivity,
    private val locationName: String,
    private val preferences: LinkedHashMap<String, Any?>,
    private val locationReady: Ref.BooleanRef,
    private val local: SharedPreferences
) : Function0<Unit> {

    override fun invoke() {
        AlertDialog.Builder(activity)
            .setTitle("Location")
            .setItems(
                arrayOf(
                    "Search anywhere",
                    "Same state · $locationName",
                    "Same local area · $locationName",
                    "Update my approximate location"
                )
            ) { _, which ->
                when (which) {
                    // Items 0 to 2 only change this map entry; SavePreferences reads it when
                    // settings are saved later.
                    0 -> preferences["location"] = "any"
                    1 -> preferences["location"] = "same_state"
                    2 -> preferences["location"] = "same_lga"
                    // Item 3 leaves the location entry unchanged.
                    3 -> activity.saveCurrentLocation(LocationSavedCallback(locationReady, local, activity))
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
