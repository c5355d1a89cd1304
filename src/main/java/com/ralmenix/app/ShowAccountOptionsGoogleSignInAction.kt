/*
 * A click action whose only step is starting the activity's Google sign-in.
 */
package com.ralmenix.app

/** Starts Google sign-in from the account options. */
internal class ShowAccountOptionsGoogleSignInAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
                activity.startGoogleSignIn()
    }
}
