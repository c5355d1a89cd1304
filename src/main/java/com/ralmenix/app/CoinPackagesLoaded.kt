/*
 * Rebuilds a two-column grid of coin package cards from an API response map. Each map in the
 * response's items list becomes a tappable card with an optional bonus badge, the total coin count
 * and a formatted price. Tapping a card posts that package's id to coin-purchases/whatsapp, and
 * the reply goes to the coin purchase success or error handler. If the items list is empty, a
 * single unavailable notice is shown instead.
 */
package com.ralmenix.app

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import java.util.Locale

internal class CoinPackagesLoaded(
    private val packageHost: GridLayout,
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // Clearing first means a repeated load replaces the grid instead of adding to it.
        packageHost.removeAllViews()
        // A missing or non-list items value becomes an empty list, which leads to the unavailable
        // notice at the end.
        val products = (response["items"] as? List<*>).orEmpty()
        products.forEachIndexed { index, item ->
            val product = item as? Map<*, *> ?: return@forEachIndexed
            val name = product["name"]?.toString().orEmpty()
            // Missing or non-numeric amounts become zero, so one malformed field does not stop the
            // rest of the cards from being built.
            val coins = (product["coin_amount"] as? Number)?.toInt() ?: 0
            val bonus = (product["bonus_coins"] as? Number)?.toInt() ?: 0
            val price = (product["price_minor"] as? Number)?.toLong() ?: 0L
            val currency = product["currency"]?.toString().orEmpty()
            val packageCard = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                setPadding(activity.dp(8), activity.dp(16), activity.dp(8), activity.dp(14))
                background = GradientDrawable().apply {
                    cornerRadius = activity.dp(15).toFloat()
                    setColor(Color.WHITE)
                    setStroke(activity.dp(1), 0xFFD8D8D8.toInt())
                }
                isClickable = true
                isFocusable = true
                setOnClickListener {
                    activity.laravelApi.call(
                    "coin-purchases/whatsapp",
                    mapOf("coin_package_id" to product["id"]),
                    OpenWhatsAppHandler(activity),
                    CoinPurchaseErrorHandler(activity)
                )
                }
            }
            // The badge appears only when bonus coins are positive: the card at index 0 reads
            // SUPER SALE and every other card reads BONUS COINS.
            if (bonus > 0) {
                packageCard.addView(
                    activity.label(if (index == 0) "SUPER SALE" else "BONUS COINS", 11, Color.WHITE, true).apply {
                        gravity = Gravity.CENTER
                        setPadding(activity.dp(8), activity.dp(5), activity.dp(8), activity.dp(5))
                        background = GradientDrawable().apply {
                            cornerRadius = activity.dp(8).toFloat()
                            setColor(0xFFFF665D.toInt())
                        }
                    }
                )
                packageCard.addView(activity.space(10))
            }
            packageCard.addView(activity.label("🟡", 32, 0xFFFFB300.toInt()).apply { gravity = Gravity.CENTER })
            packageCard.addView(activity.space(4))
            // The shown total is base plus bonus, so 100 coins with 20 bonus shows 120.
            packageCard.addView(activity.label((coins + bonus).toString(), 20, 0xFF555555.toInt()).apply { gravity = Gravity.CENTER })
            packageCard.addView(activity.space(16))
            packageCard.addView(
                activity.label(
                    "${currency} ${"%,.2f".format(Locale.US, price / 100.0)}",
                    18,
                    0xFF555555.toInt(),
                    true
                ).apply { gravity = Gravity.CENTER }
            )
            packageHost.addView(
                packageCard,
                GridLayout.LayoutParams().apply {
                    // A zero width combined with the column weight of 1f makes the two columns
                    // share the row width equally.
                    width = 0
                    height = activity.dp(166)
                    // index % 2 alternates the cards between column 0 and column 1, so the card at
                    // index 3 lands in column 1.
                    columnSpec = GridLayout.spec(index % 2, 1f)
                    setMargins(activity.dp(4), activity.dp(4), activity.dp(8), activity.dp(8))
                }
            )
        }
        if (products.isEmpty()) {
            packageHost.addView(activity.card("Coin packages unavailable", "No coin packages are currently available."))
        }
    }
}
