/*
 * Reports a failed wallet load through showError; the secure chat is not started on this path.
 */
package com.ralmenix.app

internal class StartChatWalletFailed(
    private val mainActivity: MainActivity,
) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) { mainActivity.showError("Could not load your coin wallet", error) }
}
