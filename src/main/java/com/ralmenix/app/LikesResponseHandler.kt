/*
 * Fills the likes section from a response map. It clears the section, adds a heading, then shows
 * either an empty-state card or one row per incoming like. Each row gets an action that loads the
 * matches again into the outer host, not just this section.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class LikesResponseHandler(
    private val likesSection: LinearLayout,
    private val activity: MainActivity,
    private val host: LinearLayout
) : (Map<*, *>) -> Unit {
    override fun invoke(likesResult: Map<*, *>) {
        likesSection.removeAllViews()
        likesSection.addView(activity.label("People who liked you", 18, activity.plum, true))
        likesSection.addView(activity.space(6))
        // If the items value is missing or is not a list, it counts as no likes, so the
        // empty-state card is shown.
        val likes = likesResult["items"] as? List<*> ?: emptyList<Any?>()
        if (likes.isEmpty()) {
            likesSection.addView(
                activity.card(
                    "No new likes yet",
                    "People who like your profile will appear here with when they liked you."
                )
            )
        } else {
            // Entries that are not maps are skipped without any message.
            likes.forEach { item ->
                val row = item as? Map<*, *> ?: return@forEach
                activity.appendIncomingLike(likesSection, row, false, ReloadMatchesAction(activity, host))
            }
        }
    }
}
