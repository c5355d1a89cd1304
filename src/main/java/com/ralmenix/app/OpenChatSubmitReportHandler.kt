/*
 * Passes a failure from sending a chat report to the activity's shared error display.
 */
package com.ralmenix.app

/** Reports that a chat report could not be sent. */
internal class OpenChatSubmitReportHandler(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
                activity.showError("Report could not be sent", error)
    }
}
