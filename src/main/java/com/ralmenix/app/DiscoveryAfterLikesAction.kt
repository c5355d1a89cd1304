/*
 * After the daily likes step, loads discovery into the section with no completion callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class DiscoveryAfterLikesAction(
    private val activity: MainActivity,
    private val section: LinearLayout,
) : () -> Unit {
    override fun invoke() {

            activity.loadDiscovery(section)

    }
}
