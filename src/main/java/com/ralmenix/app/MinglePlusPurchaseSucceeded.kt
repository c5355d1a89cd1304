/*
 * Opens WhatsApp with the URL returned by a successful subscription checkout.
 */
package com.ralmenix.app

internal class MinglePlusPurchaseSucceeded(private val activity: MainActivity) : (Map<*, *>) -> Unit {
    override fun invoke(purchase: Map<*, *>) {
        activity.openWhatsApp(purchase["whatsapp_url"]?.toString())
    }
}
