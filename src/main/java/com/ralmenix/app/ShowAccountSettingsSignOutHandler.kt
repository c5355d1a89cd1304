/*
 * Ignores the server's result map and always signs the user out of the app.
 */
package com.ralmenix.app

/** Signs out once the server has accepted the account request. */
internal class ShowAccountSettingsSignOutHandler(
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
                activity.signOutFromApp()
    }
}
