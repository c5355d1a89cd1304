/*
 * Adds a Direct Chat card with a user-facing error message when chat pricing fails to load,
 * keeping existing views.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class DirectChatFeatureFailed(
    private val directChatHost: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        directChatHost.addView(
            activity.card("Direct Chat", activity.userFacingError(error, "Chat pricing is temporarily unavailable."))
        )
    }
}
