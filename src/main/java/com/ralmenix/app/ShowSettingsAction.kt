/*
 * Shows the settings screen in host through the activity when invoked.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ShowSettingsAction(private val activity: MainActivity, private val host: LinearLayout) : () -> Unit { override fun invoke() {
    activity.showSettings(host) } }
