/*
 * Forwards to the activity's account deletion confirmation and does nothing else.
 */
package com.ralmenix.app

internal class DeleteAccount(
    private val activity: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.confirmAccountDeletion()
    }
}
