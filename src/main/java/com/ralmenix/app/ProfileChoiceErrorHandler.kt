/*
 * Re-enables the card and reports that the coin wallet could not be loaded.
 */
package com.ralmenix.app

import android.view.View

internal class ProfileChoiceErrorHandler(val card: View, val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        card.isEnabled = true
        activity.showError("Could not load your coin wallet", error)
    }
}
