package com.ralmenix.app

import android.widget.LinearLayout

/**
 * Loads the profile again into the host with the stored name and discovery callback.
 * ShowTryPlusPlansAction hands it to the plans view.
 */
internal class ReloadProfileAfterTryPlusAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val fallbackName: String,
    private val onOpenDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.loadMyProfile(host, fallbackName, onOpenDiscovery)
    }
}
