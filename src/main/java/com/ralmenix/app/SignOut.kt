/*
 * Forwards straight to the activity's sign-out method and does nothing else.
 */
package com.ralmenix.app

internal class SignOut(
    private val activity: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.signOutFromApp()
    }
}
