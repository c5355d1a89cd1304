/*
 * Loads discovery into the section after approval, passing no completion callback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class DiscoveryAfterApprovalAction(
    private val activity: MainActivity,
    private val section: LinearLayout,
) : () -> Unit {
    override fun invoke() {

            activity.loadDiscovery(section)

    }
}
