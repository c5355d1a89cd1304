/*
 * Shows the settings screen in host through the activity when invoked.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import kotlin.jvm.internal.Lambda

internal class ShowSettingsAction(private val activity: MainActivity, private val host: LinearLayout) : Lambda<Unit>(0), Function0<Unit> { override fun invoke() {
    activity.showSettings(host) } }
