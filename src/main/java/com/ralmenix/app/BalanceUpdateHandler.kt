/*
 * Writes the balance from a response into a text view. It shows "0" when the balance key is
 * missing or null.
 */
package com.ralmenix.app

import android.widget.TextView

internal class BalanceUpdateHandler(
    private val balance: TextView
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        val value = response["balance"]?.toString() ?: "0"
        balance.text = "🟡 $value"
    }
}
