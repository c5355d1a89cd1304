/*
 * Sends the typed code to the verification endpoint, with the result and error handlers sharing
 * the same status view.
 */
package com.ralmenix.app

import android.widget.EditText
import android.widget.TextView

internal class VerifyCodeAction(val code: EditText, val activity: MainActivity, val status: TextView) : () -> Unit {
    override fun invoke() {
        val value = code.text.toString()
        // Only exactly four digits pass, so 123 or 12a4 get a toast and no request.
        if (!Regex("^\\d{4}$").matches(value)) return activity.toast("Enter all 4 digits from your email.")
        activity.api.authenticate("verification/confirm", mapOf("code" to value), VerificationResultHandler(activity, status), VerificationErrorHandler(status, activity))
    }
}
