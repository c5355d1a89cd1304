/*
 * Retry action that reloads the chat inbox into its host.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ChatInboxRetry(
    private val host: LinearLayout,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        // It does nothing once the host has been detached from the window.
        if (host.isAttachedToWindow) {
            activity.loadChatInbox(host)
        }
    }
}
