/*
 * Restores the card after a failed like or pass and shows either the insufficient-coins dialog or
 * a generic error.
 */
package com.ralmenix.app

import android.view.View

internal class ProfileChoiceFailureHandler(
    val card: View,
    val activity: MainActivity,
    val onInsufficientCoins: () -> Unit,
    val liked: Boolean
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        card.isEnabled = true
        card.animate().translationX(0f).rotation(0f).alpha(1f).setDuration(180).start()
        if (activity.isInsufficientCoinsError(error)) {
            activity.showInsufficientCoinsDialog(onInsufficientCoins = onInsufficientCoins)
        } else {
            // The message names the action, for example "Could not pass this profile" when liked
            // is false.
            activity.showError("Could not ${if (liked) "like" else "pass"} this profile", error)
        }
    }
}
