/*
 * Reloads settings by calling activity.showSettings again with the same host layout and onDone
 * callback, as the Retry button does.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class RetryShowSettingsAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        activity.showSettings(host, onDone)
    }
}
