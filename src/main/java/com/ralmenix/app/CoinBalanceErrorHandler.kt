/*
 * Marks the balance header as unavailable when the balance fails to load.
 */
package com.ralmenix.app

import android.widget.TextView

internal class CoinBalanceErrorHandler(private val balance: TextView, private val activity: MainActivity) : (Exception) -> Unit { override fun invoke(error: Exception) {
    balance.text = "‹                         Coin balance unavailable"
    // A long press then shows the full error, and returning true consumes the event.
    balance.setOnLongClickListener {
        activity.showError("Could not load your coin balance", error)
        true
    }
} }
