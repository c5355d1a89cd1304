/*
 * When loading earlier support requests fails, adds a card to the host with a user-facing error
 * text that falls back to a try-again hint.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class SupportChatLoadErrorHandler(
    private val host: LinearLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        host.addView(
            activity.card(
                "Could not load previous requests",
                activity.userFacingError(error, "Try again later.")
            )
        )
    }
}
