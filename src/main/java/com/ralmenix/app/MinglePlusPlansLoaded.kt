/*
 * Rebuilds the Ralmenix Plus plan list below a fixed header from an API response. Each plan gets a
 * card showing its price and billing period, followed by a button that starts checkout for that
 * plan. If no plans remain, an unavailable notice is shown instead.
 */
package com.ralmenix.app

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import java.util.Locale

internal class MinglePlusPlansLoaded(
    private val host: LinearLayout,
    private val header: LinearLayout,
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        host.removeAllViews()
        // removeAllViews also detaches the header, so it is added back first to keep it on top.
        host.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(54)))
        val plans = (response["items"] as? List<*>).orEmpty()
            .mapNotNull { it as? Map<*, *> }
            .filter { it["name"]?.toString()?.lowercase(Locale.ROOT) != "free" }
        if (plans.isEmpty()) {
            host.addView(activity.card("Plans unavailable", "No active Ralmenix Plus plans are configured."))
            return
        }
        plans.forEach { plan ->
            val name = plan["name"]?.toString()?.replaceFirstChar { it.titlecase(Locale.ROOT) } ?: "Ralmenix Plus"
            val price = (plan["price_minor"] as? Number)?.toLong() ?: 0L
            val currency = plan["currency"]?.toString().orEmpty()
            // A price_minor of 999 with currency EUR is shown as "EUR 9.99".
            val formattedPrice = "${currency} ${"%,.2f".format(Locale.US, price / 100.0)}"
            host.addView(activity.space(12))
            // A missing billing period is shown as monthly.
            host.addView(activity.card(name, "$formattedPrice · ${plan["billing_period"]?.toString() ?: "monthly"}"))
            host.addView(activity.space(6))
            host.addView(activity.primaryButton("Continue with $name", MinglePlusPlanCheckout(activity, plan)))
        }
    }
}
