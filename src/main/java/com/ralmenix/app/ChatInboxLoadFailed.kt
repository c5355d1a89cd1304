/*
 * Inbox failure callback that replaces the host contents with a heading and an error card.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ChatInboxLoadFailed(
    private val host: LinearLayout,
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Clears any earlier inbox views first.
        host.removeAllViews()
        host.addView(activity.label("Chats", 24, activity.ink, true))
        host.addView(activity.card("Could not load chats", activity.userFacingError(error, "Please try again.")))
    }
}
