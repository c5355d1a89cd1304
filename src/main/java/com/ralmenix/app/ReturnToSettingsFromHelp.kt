/*
 * Reopens Settings in the same host with the original onDone once help is left.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ReturnToSettingsFromHelp(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        activity.showSettings(host, onDone)
    }
}
