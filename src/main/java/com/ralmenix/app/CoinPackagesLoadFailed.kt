/*
 * Adds an unavailable card to the coin package grid after a failed load, keeping whatever views
 * are already there, with a retry hint as fallback text.
 */
package com.ralmenix.app

import android.widget.GridLayout

internal class CoinPackagesLoadFailed(
    private val packageHost: GridLayout,
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        packageHost.addView(activity.card("Coin packages unavailable", activity.userFacingError(error, "Try again.")))
    }
}
