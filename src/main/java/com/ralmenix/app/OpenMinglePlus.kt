/*
 * Passes showMinglePlusPlans a ReturnToSettingsFromPlus built from the same host and onDone, so
 * leaving the plans screen rebuilds Settings with the original callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Opens the Plus plans screen in the same host; leaving it returns to
 * Settings.
 */
internal class OpenMinglePlus(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        activity.showMinglePlusPlans(
            host,
            ReturnToSettingsFromPlus(activity, host, onDone)
        )
    }
}
