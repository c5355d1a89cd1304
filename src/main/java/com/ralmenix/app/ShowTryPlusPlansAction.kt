package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Works like ShowPlansAction: it opens the plans view in the host. It gives that view a callback
 * that loads the profile again afterwards.
 */
internal class ShowTryPlusPlansAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val fallbackName: String,
    private val onOpenDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.showMinglePlusPlans(
            host,
            ReloadProfileAfterTryPlusAction(activity, host, fallbackName, onOpenDiscovery)
        )
    }
}
