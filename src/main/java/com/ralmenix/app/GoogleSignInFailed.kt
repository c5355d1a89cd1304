/*
 * Sign-in failure callback that passes the exception unchanged to showAuthError.
 */
package com.ralmenix.app

internal class GoogleSignInFailed(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showAuthError(error)
    }
}
