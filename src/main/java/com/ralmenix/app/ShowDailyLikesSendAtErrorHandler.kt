/*
 * When a send fails, re-enables the like button, restores its Like text and shows the error.
 */
package com.ralmenix.app

import android.widget.Button

internal class ShowDailyLikesSendAtErrorHandler(
    private val likeButton: Button,
        private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        likeButton.isEnabled = true; likeButton.text = "Like"; activity.showError("Could not send all daily likes", error)
    }
}
