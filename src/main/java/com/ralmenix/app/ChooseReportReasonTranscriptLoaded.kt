/*
 * Callback run once a report's chat transcript has loaded: it closes the progress dialog, then
 * passes the reason and transcript to openChatSubmitReport. An empty transcript first asks for
 * confirmation and, if accepted, submits null instead of the list.
 */
package com.ralmenix.app

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class ChooseReportReasonTranscriptLoaded(
    private val progress: AlertDialog,
    private val mainActivity: MainActivity,
    private val reason: String,
    private val peerUid: Ref.ObjectRef<String?>,
    private val chatId: String,
) : Function1<List<Map<String, Any?>>, Unit> {
    override fun invoke(transcript: List<Map<String, Any?>>) {
        // Cancel has no listener, so it only closes the dialog and nothing is submitted.
        progress.dismiss(); if (transcript.isEmpty()) AlertDialog.Builder(mainActivity).setTitle("No messages to attach").setMessage("No chat messages exist yet. Submit the profile report without conversation evidence?").setNegativeButton("Cancel",null).setPositiveButton("Report without chat"){_,_->openChatSubmitReport(peerUid,mainActivity,chatId,reason,null)}.show() else openChatSubmitReport(peerUid,mainActivity,chatId,reason,transcript)
    }
}
