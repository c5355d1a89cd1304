/*
 * Sign-in failure callback that passes the exception unchanged to showAuthError.
 */
package com.ralmenix.app

private class GoogleSignInFailed(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showAuthError(error)
    }
}
