/*
 * Resets the Ralmenix Plus plan list to its header followed by an unavailable card with a
 * user-facing error, so no stale plans remain after a failed load.
 */
package com.ralmenix.app

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

internal class MinglePlusPlansFailed(
    private val host: LinearLayout,
    private val header: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        host.removeAllViews()
        host.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(54)))
        host.addView(activity.card("Plans unavailable", activity.userFacingError(error, "Could not load Ralmenix Plus plans.")))
    }
}
