/*
 * Renders a matches response into its section as two groups, active and inactive. Each group gets
 * a heading only when it has entries. When both groups are empty, a short hint is shown instead.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class MatchesResponseHandler(
    private val matchesSection: LinearLayout,
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        matchesSection.removeAllViews()
        matchesSection.addView(activity.label("Your matches", 18, activity.plum, true))
        matchesSection.addView(activity.space(6))
        // A missing or non-list value becomes an empty list, so a malformed response shows the
        // no-matches hint.
        val active = result["active"] as? List<*> ?: emptyList<Any?>()
        val inactive = result["inactive"] as? List<*> ?: emptyList<Any?>()
        if (active.isEmpty() && inactive.isEmpty()) {
            matchesSection.addView(
                activity.label(
                    "No mutual matches yet. Like someone back to start a conversation.",
                    15,
                    activity.muted
                )
            )
        }
        if (active.isNotEmpty()) {
            matchesSection.addView(activity.label("Active", 17, activity.plum, true))
        }
        // This needs no emptiness check, because iterating an empty list adds nothing.
        active.forEach { activity.appendMatch(matchesSection, it) }
        if (inactive.isNotEmpty()) {
            // The extra gap separates the inactive group from the active rows above it.
            matchesSection.addView(activity.space(12))
            matchesSection.addView(activity.label("Inactive for 7+ days", 17, activity.plum, true))
            inactive.forEach { activity.appendMatch(matchesSection, it) }
        }
    }
}
