/*
 * After a verification code resend succeeds, tells the user which address the code went to and
 * starts the resend countdown on the button the shared reference holds at that moment.
 */
package com.ralmenix.app

import android.widget.Button

import kotlin.jvm.internal.Ref

internal class VerificationResendDoneHandler(
    private val activity: MainActivity,
    private val email: String,
    private val resendButton: Ref.ObjectRef<Button>
) : (Map<*, *>) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: Map<*, *>) {
        activity.toast("A new verification code was sent to $email.")
        activity.startVerificationResendCountdown(resendButton.element)
    }
}
