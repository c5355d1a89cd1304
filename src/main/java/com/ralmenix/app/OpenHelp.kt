/*
 * Passes showHelp a ReturnToSettingsFromHelp built from the same host and onDone, so the way back
 * to Settings keeps the original completion callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Opens the help screen in the same host; leaving it returns to Settings.
 */
internal class OpenHelp(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        activity.showHelp(host, ReturnToSettingsFromHelp(activity, host, onDone))
    }
}
