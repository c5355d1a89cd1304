/*
 * Builds the incoming-likes screen from a response: a heading, a back button to matches, an
 * explanatory card, then one entry per like, or an empty-state card.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class IncomingLikesLoaded(
    private val host: LinearLayout,
    private val activity: MainActivity,
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // Clears the host so that repeated loads don't stack screens.
        host.removeAllViews()
        host.addView(activity.label("People who liked you", 24, activity.ink, true))
        host.addView(activity.secondaryButton("‹  Back to your matches") { activity.loadMatches(host) })
        host.addView(activity.space(12))
        host.addView(activity.card(
            "Like back to connect",
            "Liking someone who liked you creates a match, and you can message each other from Chats.",
        ))
        host.addView(activity.space(12))
        val items = response["items"] as? List<*> ?: emptyList<Any>()
        if (items.isEmpty()) {
            host.addView(activity.card("No new likes yet", "Likes from members who share your values will appear here."))
        } else {
            for (rawItem in items) {
                // Items that are not maps are skipped.
                val item = rawItem as? Map<*, *> ?: continue
                // The trailing lambda reloads this same list into the host.
                activity.appendIncomingLike(host, item, true) { activity.loadIncomingLikes(host) }
            }
        }
    }
}
