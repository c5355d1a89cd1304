/*
 * When loading likes fails, rebuilds the whole host as a likes page with a back-to-matches button,
 * a spacer and an error card.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class IncomingLikesErrorHandler(
    private val host: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Clearing first makes the error page replace what was shown instead of stacking under it.
        host.removeAllViews()
        host.addView(activity.label("People who liked you", 24, activity.ink, true))
        host.addView(activity.secondaryButton("‹  Back to your matches", BackToMatchesAction(activity, host)))
        host.addView(activity.space(12))
        host.addView(activity.card("Could not load likes", activity.userFacingError(error, "Please try again.")))
    }
}
