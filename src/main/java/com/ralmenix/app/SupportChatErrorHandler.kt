/*
 * Reports a failed support message send to the user along with its error.
 */
package com.ralmenix.app

internal class SupportChatErrorHandler(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not send your message", error)
    }
}
