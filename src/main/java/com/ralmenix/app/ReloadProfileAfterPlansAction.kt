/*
 * Loads the profile again into the host with the same fallback name and discovery callback.
 * ShowPlansAction hands it to the plans view.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ReloadProfileAfterPlansAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val fallbackName: String,
    private val onOpenDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.loadMyProfile(host, fallbackName, onOpenDiscovery)
    }
}
