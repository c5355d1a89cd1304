/*
 * Shows a coin-purchase failure, with its exception, through the activity's error display.
 */
package com.ralmenix.app

internal class CoinPurchaseErrorHandler(private val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not create coin purchase", error)
    }
}
