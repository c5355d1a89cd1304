/*
 * Takes the age bounds and location chosen in the discovery filters and reopens Settings in the
 * same host, passing them as minAge, maxAge and location, along with the original onDone.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Reopens Settings with the age range and location picked in the discovery
 * filters as initial values.
 */
internal class DiscoveryFilterSelected(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function3<Int, Int, String, Unit> {

    override fun invoke(minimumAge: Int, maximumAge: Int, location: String) {
        activity.showSettings(
            host,
            onDone,
            mapOf(
                "minAge" to minimumAge,
                "maxAge" to maximumAge,
                "location" to location
            )
        )
    }
}
