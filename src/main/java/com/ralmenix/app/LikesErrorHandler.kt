/*
 * When loading likes fails, replaces the likes section with its heading and an error card. Unlike
 * the full-page likes error handler, it adds no back button.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class LikesErrorHandler(
    private val likesSection: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        likesSection.removeAllViews()
        likesSection.addView(activity.label("People who liked you", 18, activity.plum, true))
        likesSection.addView(activity.space(6))
        likesSection.addView(
            activity.card(
                "Could not load likes",
                activity.userFacingError(error, "Please try again.")
            )
        )
    }
}
