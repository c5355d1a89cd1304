/*
 * When loading matches fails, replaces the section with a heading and an error card. The card text
 * comes from the activity's user-facing error formatter, with "Please try again." as the fallback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class MatchesErrorHandler(
    private val matchesSection: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        matchesSection.removeAllViews()
        matchesSection.addView(activity.label("Could not load mutual connections", 18, activity.plum, true))
        matchesSection.addView(
            activity.card(
                "Your matches are unavailable",
                activity.userFacingError(error, "Please try again.")
            )
        )
    }
}
