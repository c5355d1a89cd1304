/*
 * Reports a failed ticket reply to the user along with its error.
 */
package com.ralmenix.app

internal class SupportTicketReplyErrorHandler(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not send your reply", error)
    }
}
