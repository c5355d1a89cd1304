/*
 * When settings fail to load, replaces the host's content with a Back button, a card holding a
 * user-facing error text and a Retry button that rebuilds settings.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class SettingsErrorHandler(
    private val host: LinearLayout,
    private val activity: MainActivity,
    private val onDone: () -> Unit,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Clearing first leaves only the error views in the host.
        host.removeAllViews()
        host.addView(activity.textButton("‹  Back", BackAction(onDone)))
        host.addView(activity.card("Settings unavailable", activity.userFacingError(error, "Please try again.")))
        host.addView(activity.primaryButton("Retry", RetryShowSettingsAction(activity, host, onDone)))
    }
}
