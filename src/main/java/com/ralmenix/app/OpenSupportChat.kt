/*
 * Passes the support chat a ReturnToSettingsFromSupport that carries the host and onDone, so
 * Settings keeps its original completion callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Opens the support chat; leaving it returns to Settings.
 */
internal class OpenSupportChat(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        activity.showSupportChat(host, ReturnToSettingsFromSupport(activity, host, onDone))
    }
}
