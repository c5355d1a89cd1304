/*
 * Shows the discovery filters in the host with a DiscoveryFilterSelected, so a selection reopens
 * Settings with the same host and onDone.
 */
package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Shows the discovery filters; the chosen values are carried back into Settings.
 */
internal class OpenDiscoveryFilters(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onDone: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        activity.showDiscoveryFilters(host, DiscoveryFilterSelected(activity, host, onDone))
    }
}
