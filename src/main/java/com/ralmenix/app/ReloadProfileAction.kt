/*
 * A callback that loads the user's profile again into the host. It passes on the fallback name and
 * the discovery-opening callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ReloadProfileAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val fallbackName: String,
    private val onOpenDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        activity.loadMyProfile(host, fallbackName, onOpenDiscovery)
    }
}
