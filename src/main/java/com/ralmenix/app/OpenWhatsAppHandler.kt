/*
 * Passes the response's whatsapp_url, or null when it is absent, to the activity's openWhatsApp.
 */
package com.ralmenix.app

internal class OpenWhatsAppHandler(private val activity: MainActivity) : (Map<*, *>) -> Unit { override fun invoke(result: Map<*, *>) {
    activity.openWhatsApp(result["whatsapp_url"]?.toString()) } }
