/*
 * Shows a dialog with the signed-in email from activity.api, explaining it can't be changed in the
 * app and offering a WhatsApp support button.
 */
package com.ralmenix.app

import androidx.appcompat.app.AlertDialog

internal class EmailAddressDialog(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val currentEmail = activity.api.currentEmail()
        AlertDialog.Builder(activity)
            .setTitle("Email address")
            .setMessage("${currentEmail.orEmpty()}\n\nEmail addresses are verified and cannot be changed in the app. Message us on WhatsApp if you need help.")
            .setPositiveButton("WhatsApp") { _, _ -> activity.openWhatsAppSupport() }
            .setNegativeButton("Close", null)
            .show()
    }
}
