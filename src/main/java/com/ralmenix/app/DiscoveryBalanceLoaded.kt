/*
 * Success callback that shows the response's coin balance in a TextView.
 */
package com.ralmenix.app

import android.widget.TextView

internal class DiscoveryBalanceLoaded(
    private val balance: TextView,
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // A missing or null balance shows as 0.
        val coins = response["balance"]?.toString() ?: "0"
        balance.text = "🟡 $coins"
    }
}
