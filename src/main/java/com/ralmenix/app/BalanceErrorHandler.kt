/*
 * When the balance request fails, shows a dash in place of a number.
 */
package com.ralmenix.app

import android.widget.TextView

internal class BalanceErrorHandler(
    private val balance: TextView
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        balance.text = "🟡 —"
    }
}
