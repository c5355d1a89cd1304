/*
 * Starts checkout for one plan by posting its id to subscriptions/whatsapp, and sends the reply to
 * the purchase success or failure handler.
 */
package com.ralmenix.app

internal class MinglePlusPlanCheckout(
    private val activity: MainActivity,
    private val plan: Map<*, *>
) : () -> Unit {
    override fun invoke() {
        activity.laravelApi.call(
            "subscriptions/whatsapp",
            mapOf("plan_id" to plan["id"]),
            MinglePlusPurchaseSucceeded(activity),
            MinglePlusPurchaseFailed(activity)
        )
    }
}
