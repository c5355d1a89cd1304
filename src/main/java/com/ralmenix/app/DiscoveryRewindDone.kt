/*
 * Success callback for a rewind: it clears lastPassedProfile and shows the previous profile as a
 * card in the host again.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class DiscoveryRewindDone(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val previous: Map<*, *>,
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        activity.lastPassedProfile = null
        activity.displayDiscoveryCard(host, previous)
    }
}
