/*
 * Rebuilds the coin store feature list from a response map. It clears featureHost, then turns each
 * recognised entry of items into a store card priced for 1, 5 and 10 units. Each card sends its
 * purchases back to the activity. Entries that are malformed or have an unknown feature name are
 * skipped without notice.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class CoinFeatureListHandler(private val featureHost: LinearLayout, private val activity: MainActivity, private val host: LinearLayout, private val onBack: () -> Unit) : (Map<*, *>) -> Unit { override fun invoke(response: Map<*, *>) {
    featureHost.removeAllViews()
    // A missing or non-list items value is treated as an empty list.
    val items = response["items"] as? List<*> ?: emptyList<Any?>()
    items.forEachIndexed { index, item ->
        val map = item as? Map<*, *> ?: return@forEachIndexed
        val feature = map["feature"]?.toString() ?: return@forEachIndexed
        val unitCost = (map["unit_cost"] as? Number)?.toInt() ?: 0
        // Example: unit_cost 3 with no prices map gives totals of 3, 15 and 30. The prices keys
        // are the quantities written as strings.
        val prices = map["prices"] as? Map<*, *>
        // Without an explicit price, a bundle costs the unit cost times its quantity.
        val totals = listOf(1, 5, 10).map { quantity ->
            (prices?.get(quantity.toString()) as? Number)?.toInt() ?: unitCost * quantity
        }
        // Feature names that have no icon in this table are left out of the list.
        val (icon, colors) = when (feature) {
            "nudge" -> "☝" to intArrayOf(0xFFFFD978.toInt(), 0xFFFF6800.toInt())
            "boost" -> "ϟ" to intArrayOf(0xFFFF936E.toInt(), 0xFFFF8C22.toInt())
            "fan_unlock" -> "♥" to intArrayOf(0xFFFF78B5.toInt(), 0xFFFF4E54.toInt())
            "rewind" -> "↶" to intArrayOf(0xFF83F77E.toInt(), 0xFF00A786.toInt())
            else -> return@forEachIndexed
        }
        // The index counts raw entries, so a spacer comes before any shown card whose entry is not
        // first in items.
        if (index > 0) {
            featureHost.addView(activity.space(20))
        }
        activity.addCoinStoreFeature(
            host = featureHost,
            title = map["name"]?.toString() ?: feature,
            description = map["description"]?.toString() ?: "",
            quantities = listOf(1, 5, 10),
            prices = totals,
            icon = icon,
            gradientColors = colors,
            balance = (map["balance"] as? Number)?.toInt() ?: 0,
        ) { quantity ->
            activity.purchaseCoinFeature(host, onBack, feature, quantity)
        }
    }
    // The placeholder checks the raw list, not how many cards were added.
    if (items.isEmpty()) {
        featureHost.addView(activity.card("Features unavailable", "No coin features are currently available."))
    }
} }
