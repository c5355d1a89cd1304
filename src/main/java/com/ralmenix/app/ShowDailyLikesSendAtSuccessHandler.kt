/*
 * Handles one sent daily like: it counts a match, then continues with the next target by calling
 * showDailyLikesSendAt with index plus one.
 */
package com.ralmenix.app

import android.widget.Button
import kotlin.jvm.internal.Ref

internal class ShowDailyLikesSendAtSuccessHandler(
    private val matches: Ref.IntRef,
        private val index: Int,
        private val targets: List<Map<*, *>>,
        private val activity: MainActivity,
        private val date: String,
        private val onComplete: () -> Unit,
        private val likeButton: Button
) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        // The counter is shared across steps, so two matched results among three targets leave it
        // at 2.
        if (result["matched"] == true) matches.element++
        showDailyLikesSendAt(targets, activity, date, matches, onComplete, likeButton, index + 1)
    }
}
