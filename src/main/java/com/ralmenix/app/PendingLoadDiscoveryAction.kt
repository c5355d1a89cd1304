/*
 * Loads discovery content into the section. It runs as the follow-up after daily likes.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class PendingLoadDiscoveryAction(
    private val activity: MainActivity,
    private val section: LinearLayout
) : () -> Unit {
    override fun invoke() = activity.loadDiscovery(section)
}
