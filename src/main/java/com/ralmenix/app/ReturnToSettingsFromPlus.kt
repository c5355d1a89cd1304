/*
 * Reopens Settings in the same host with the original onDone and no initial values.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ReturnToSettingsFromPlus(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        activity.showSettings(host, onDone)
    }
}
