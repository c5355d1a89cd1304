/*
 * Failure callback for loading a report transcript: it dismisses the progress dialog before
 * showing the error, so the spinner does not stay up.
 */
package com.ralmenix.app

import androidx.appcompat.app.AlertDialog

internal class ChooseReportReasonTranscriptFailed(
    private val progress: AlertDialog,
    private val mainActivity: MainActivity,
) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        progress.dismiss(); mainActivity.showError("Conversation was not shared", error)
    }
}
