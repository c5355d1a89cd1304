/*
 * A click action that goes straight to the activity's sign-up screen.
 */
package com.ralmenix.app

/** Opens sign-up from the account options. */
internal class ShowAccountOptionsSignUpAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
                activity.showSignUp()
    }
}
