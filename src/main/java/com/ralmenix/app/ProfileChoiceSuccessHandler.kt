/*
 * Applies a like or pass response: it remembers passed profiles, celebrates matches or confirms
 * super likes, then fades the card out and reloads.
 */
package com.ralmenix.app

import android.view.View

internal class ProfileChoiceSuccessHandler(
    val liked: Boolean,
    val profile: Map<*, *>?,
    val activity: MainActivity,
    val profileName: String,
    val photoUrl: String,
    val isSuperLike: Boolean,
    val card: View,
    val reload: () -> Unit
) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        // Only a pass with a non-null profile overwrites lastPassedProfile.
        if (!liked) profile?.let { activity.lastPassedProfile = it }
        if (liked && result["matched"] == true) {
            val matchId = result["matchId"]?.toString()
            // Without a match id the celebration cannot be shown, so a plain message is used
            // instead.
            if (matchId.isNullOrBlank()) activity.showMessage("It's a match!", "You both liked each other. Start a conversation from your messages.")
            else activity.showMatchCelebration(profileName, matchId, photoUrl)
        } else if (isSuperLike) activity.toast("Super Like sent.")
        // The reload runs only after the 180 ms fade ends.
        card.animate().alpha(0f).setDuration(180).withEndAction { reload() }.start()
    }
}
