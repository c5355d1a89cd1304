/*
 * Replaces the direct chat section with a coin store feature for bundles of 1, 5 and 10 chats.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class DirectChatFeatureLoaded(
    private val directChatHost: LinearLayout,
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        directChatHost.removeAllViews()
        val cost = (response["cost"] as? Number)?.toInt() ?: 0
        activity.addCoinStoreFeature(
            directChatHost,
            "Direct Chat",
            "Instant chat with people you like",
            listOf(1, 5, 10),
            listOf(cost, cost * 5, cost * 10),
            "☰",
            intArrayOf(0xFF71D9F3.toInt(), 0xFF008CCF.toInt())
        )
    }
}
