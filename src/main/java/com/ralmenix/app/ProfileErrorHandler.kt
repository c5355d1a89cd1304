/*
 * When loading the profile fails, clears the host and adds the header back at full width and 52 dp
 * tall. It then adds a spacer and an error card.
 */
package com.ralmenix.app

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

internal class ProfileErrorHandler(
    private val host: LinearLayout,
    private val header: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        host.removeAllViews()
        host.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(52)))
        host.addView(activity.space(12))
        host.addView(activity.card("Could not load profile", activity.userFacingError(error, "Please try again.")))
    }
}
