/*
 * Sign-in success callback; it ignores the response and calls openProfileOrHome.
 */
package com.ralmenix.app

internal class GoogleSignInDone(
    private val activity: MainActivity,
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        activity.openProfileOrHome()
    }
}
