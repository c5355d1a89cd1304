/*
 * Discovery success callback: it shows the first returned profile as a card, or an empty-state
 * card when no profiles came back. With a location filter other than "any", it also adds a button
 * that resets the filter to "any" and reloads discovery. onComplete runs on every exit path,
 * including the invalid-profile case.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import android.widget.LinearLayout

internal class DiscoveryProfilesLoaded(
    private val discoveryFilters: SharedPreferences,
    private val host: LinearLayout,
    private val activity: MainActivity,
    private val onComplete: () -> Unit,
) : (Map<*, *>) -> Unit {
    override fun invoke(data: Map<*, *>) {
        val profiles = data["profiles"] as? List<*> ?: emptyList<Any>()
        if (profiles.isEmpty()) {
            // A missing setting counts as "any".
            val location = discoveryFilters.getString("discovery_location", "any")
            host.addView(activity.space(14))
            host.addView(activity.card(
                "No members found",
                if (location == "any") {
                    "No approved profiles match your filters right now. Members appear here after completing profile setup and approval."
                } else {
                    "No approved profiles match this location and age range. Try searching anywhere."
                },
            ))
            if (location != "any") {
                host.addView(activity.space(10))
                host.addView(activity.primaryButton("Show members anywhere") {
                    // apply writes to disk in the background but updates the in-memory prefs at
                    // once, so the reload that follows already reads "any".
                    discoveryFilters.edit().putString("discovery_location", "any").apply()
                    activity.loadDiscovery(host)
                })
            }
            onComplete()
            return
        }
        // Only the first profile is shown; a first entry that is not a map is rejected.
        val profile = profiles.firstOrNull() as? Map<*, *>
        if (profile == null) {
            activity.showMessage("Discovery unavailable", "The server returned an invalid profile.")
            onComplete()
            return
        }
        activity.displayDiscoveryCard(host, profile)
        onComplete()
    }
}
