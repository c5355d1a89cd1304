/*
 * Opens the plans view in the host. It gives that view a callback that loads the profile again
 * afterwards, with the same name and discovery callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ShowPlansAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val fallbackName: String,
    private val onOpenDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.showMinglePlusPlans(
            host,
            ReloadProfileAfterPlansAction(activity, host, fallbackName, onOpenDiscovery)
        )
    }
}
