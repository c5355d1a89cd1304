/*
 * Failure callback for the balance load; it shows a dash instead of a count.
 */
package com.ralmenix.app

import android.widget.TextView

internal class DiscoveryBalanceFailed(
    private val balance: TextView,
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        balance.text = "🟡 —"
        // A long press on the balance then reports the stored error through showError.
        balance.setOnLongClickListener {
            activity.showError("Could not load coin balance", error)
            return@setOnLongClickListener true
        }
    }
}
