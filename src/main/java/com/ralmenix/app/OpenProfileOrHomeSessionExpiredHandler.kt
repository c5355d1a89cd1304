/*
 * Sends the user back to sign-in, then shows a toast.
 */
package com.ralmenix.app

/** Returns to sign-in when the session has expired. */
internal class OpenProfileOrHomeSessionExpiredHandler(
    private val activity: MainActivity,
    private val error: Exception
) : (Exception) -> Unit {
    override fun invoke(failure: Exception) {
        activity.showSignIn()
        // The text comes from the error given at construction, and the invoked argument is not
        // used.
        activity.toast(activity.userFacingError(error, "Your session expired. Sign in again."))
    }
}
