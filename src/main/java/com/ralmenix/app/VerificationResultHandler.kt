/*
 * Handles the verification-confirm response: a verified email stops the resend countdown and
 * requests the coin wallet, while anything else leaves a retry hint in the status line.
 */
package com.ralmenix.app

import android.widget.TextView

internal class VerificationResultHandler(val activity: MainActivity, val status: TextView) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        if (result["emailVerified"] == true) {
            activity.verificationResendTimer?.cancel()
            activity.laravelApi.call("coin-wallet", onSuccess = VerificationSuccessHandler(activity), onFailure = CoinWalletErrorHandler(activity))
        } else {
            status.text = "Your email is not verified yet. Check the code and try again."
        }
    }
}
