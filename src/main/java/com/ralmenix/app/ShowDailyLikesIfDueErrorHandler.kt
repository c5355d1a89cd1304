/*
 * Replaces the host's content with an error card, a 12-unit spacer and a button that continues
 * through onComplete.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/** Shows a fallback card with a way to continue when daily likes are unavailable. */
internal class ShowDailyLikesIfDueErrorHandler(
    private val host: LinearLayout,
    private val activity: MainActivity,
    private val onComplete: () -> Unit
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Clearing first keeps the fallback from stacking under earlier content or a previous
        // fallback.
        host.removeAllViews()
        host.addView(activity.card("Daily likes unavailable", activity.userFacingError(error, "Try again in a moment.")))
        host.addView(activity.space(12))
        host.addView(activity.primaryButton("Continue to Match", ShowDailyLikesIfDueContinueAction(onComplete)))
    }
}
