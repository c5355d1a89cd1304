/*
 * Success callback for the deletion request that ignores the response map and signs out.
 */
package com.ralmenix.app

class ConfirmAccountDeletionSignOut(
    private val activity: MainActivity,
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        activity.signOutFromApp()
    }
}
