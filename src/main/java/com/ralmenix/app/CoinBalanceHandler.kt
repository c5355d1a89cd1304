/*
 * Shows the coin balance from the response in the header text.
 */
package com.ralmenix.app

import android.widget.TextView

internal class CoinBalanceHandler(private val balance: TextView) : (Map<*, *>) -> Unit { override fun invoke(response: Map<*, *>) {
    // A missing balance key is shown as 0.
    balance.text = "‹                         You have 🟡 ${response["balance"]?.toString() ?: "0"} coins"
} }
