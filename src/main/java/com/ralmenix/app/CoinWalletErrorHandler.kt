/*
 * On failure, shows the error and still opens the profile or home screen.
 */
package com.ralmenix.app

internal class CoinWalletErrorHandler(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not load your welcome coins", error)
        activity.openProfileOrHome()
    }
}
