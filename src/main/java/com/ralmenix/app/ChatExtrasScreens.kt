/*
 * A conversation's extras: images, voice messages, delete and unsend, report, block, deleting
 * history and contact sharing.
 */
package com.ralmenix.app

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

/** Opens the image picker for a chat and sends what is picked. */
internal object ChatImageSelector {
    fun applySelection(
        activity: MainActivity, pendingMessageRequestId: Ref.ObjectRef<String?>, isSendingMessage: Ref.BooleanRef, send: TextView,
        sticker: Button, shareImage: Button, recordVoice: Button, canSendVoiceMessage: Ref.BooleanRef, mimeType: String,
        chatRequestRequestedByMe: Ref.BooleanRef, pendingMessageRequestFingerprint: Ref.ObjectRef<String?>, chatId: String,
        chatRequestStatus: Ref.ObjectRef<String?>, secureSession: Ref.ObjectRef<ChatEncryption.Session?>, poll: Ref.ObjectRef<Runnable?>,
        isRefreshingMessages: Ref.BooleanRef, messageInput: EditText, secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
        chatRequestBanner: LinearLayout, chatRequestMessage: TextView, refreshRequestedWhileLoading: Ref.BooleanRef,
        hasLoadedMessages: Ref.BooleanRef, hasRenderedConversationMessage: Ref.BooleanRef, latestMessageId: Ref.LongRef,
        presenceView: TextView, hasDecryptionFailure: Ref.BooleanRef, messages: LinearLayout, hasLegacyMessages: Ref.BooleanRef,
        securityStatus: TextView, hasShownLoadError: Ref.BooleanRef, scroll: ScrollView, isSelectionPending: Ref.BooleanRef,
        handler: Handler, renderedMessageIds: MutableSet<String>, ownUid: String, peerUid: Ref.ObjectRef<String?>,
        messageStatusViews: MutableMap<String, TextView>, messageTimestamps: MutableMap<String, Long>, root: LinearLayout,
        partnerName: String, partnerPhotoUrl: String, partnerPresence: String, returnTab: Int, chatMaxContentWidthPx: Int,
        allowedStickers: Set<String>, isDirectChat: Boolean,
    ) {
        if (isSelectionPending.element || isSendingMessage.element) return
        activity.onChatImagePicked = SelectChatImageCallback(isSelectionPending, send, sticker, shareImage, recordVoice, activity, handler, poll,
            canSendVoiceMessage, isSendingMessage, secureSession, chatId, peerUid, pendingMessageRequestFingerprint, pendingMessageRequestId,
            chatRequestRequestedByMe, messageInput, chatRequestStatus, chatRequestBanner, chatRequestMessage, isRefreshingMessages,
            refreshRequestedWhileLoading, hasLoadedMessages, latestMessageId, presenceView, hasRenderedConversationMessage, messages,
            hasDecryptionFailure, securityStatus, hasLegacyMessages, scroll, hasShownLoadError, renderedMessageIds, ownUid, secureSessions,
            messageStatusViews, messageTimestamps, root, partnerName, partnerPhotoUrl, partnerPresence, returnTab, chatMaxContentWidthPx,
            allowedStickers, isDirectChat)
        activity.pickChatImage.launch(mimeType)
    }
}

internal fun MainActivity.encodeChatImage(uri: Uri): String {
    val image = contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) ?: throw IOException("This image could not be read.")
    val scale = minOf(1f, CHAT_IMAGE_SIDE.toFloat() / maxOf(image.width, image.height))
    val scaled = Bitmap.createScaledBitmap(image, maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), true)
    val out = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

internal fun MainActivity.playVoiceMessage(encodedAudio: String) {
    val file = File(cacheDir, "voice-playback.m4a").apply { writeBytes(Base64.decode(encodedAudio, Base64.NO_WRAP)) }
    val player = MediaPlayer()
    try {
        player.setDataSource(file.path)
        player.setOnCompletionListener { it.release() }
        player.prepare()
        player.start()
    } catch (error: Exception) {
        player.release()
        showError("Could not play voice message", error)
    }
}

internal fun openChatLoadReportTranscript(
    evidenceLimit: Int, secureSession: Ref.ObjectRef<ChatEncryption.Session?>, chatId: String, activity: MainActivity,
    secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>, ownUid: String, peerUid: Ref.ObjectRef<String?>,
    allowedStickers: Set<String>, beforeId: String?, collected: MutableList<Map<String, Any?>>,
    onComplete: (List<Map<String, Any?>>) -> Unit, onFailure: (Exception) -> Unit,
) {
    activity.api.call("getChatHistory", mapOf("chatId" to chatId, "beforeId" to beforeId.orEmpty()),
        ReportTranscriptPageHandler(collected, evidenceLimit, onFailure, onComplete, secureSessions, ownUid, peerUid, allowedStickers,
            secureSession, chatId, activity), onFailure)
}

internal fun openChatSubmitReport(peerUid: Ref.ObjectRef<String?>, activity: MainActivity, chatId: String, reason: String, transcript: List<Map<String, Any?>>?) {
    activity.api.call("reportMember", mapOf("chatId" to chatId, "reportedUid" to peerUid.element, "reason" to reason, "transcript" to transcript),
        SubmitReportHandler(activity), OpenChatSubmitReportHandler(activity))
}

internal fun MainActivity.Companion.showContactSharing(activity: MainActivity, chatId: String, ownUid: String, peerUid: Ref.ObjectRef<String?>, partnerName: String) {
    activity.api.call("getContactShareStatus", mapOf("chatId" to chatId), ContactShareStatusHandler(ownUid, peerUid, activity, partnerName, chatId),
        ContactShareStatusError(activity))
}

private const val CHAT_IMAGE_SIDE = 1280
private const val REPORT_EVIDENCE_LIMIT = 500

/**
 * The record button: the first tap asks for the microphone or starts recording, the next stops it and keeps the file as
 * pendingVoiceMessageFile; a pending recording is offered to send or discard.
 */
internal fun MainActivity.recordVoiceMessage(recorder: Ref.ObjectRef<Pair<MediaRecorder, File>?>, recordVoice: Button, send: (File) -> Unit) {
    val recording = recorder.element
    val pending = pendingVoiceMessageFile
    when {
        recording != null -> {
            recorder.element = null
            runCatching { recording.first.stop() }
            recording.first.release()
            pendingVoiceMessageFile = recording.second
            recordVoice.text = "📨"
            recordVoice.contentDescription = "Voice message ready"
            recordVoiceMessage(recorder, recordVoice, send)
        }
        pending != null -> AlertDialog.Builder(this).setTitle("Voice message").setMessage("Send your recording to this chat?")
            .setNegativeButton("Discard") { _, _ -> ClearPendingVoiceMessageAction(pending, this, recordVoice)() }
            .setPositiveButton("Send") { _, _ -> send(pending) }.show()
        checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ->
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
        else -> try {
            val file = File.createTempFile("voice", ".m4a", cacheDir)
            @Suppress("DEPRECATION")
            val mediaRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
            recorder.element = mediaRecorder to file
            recordVoice.text = "⏹"
            recordVoice.contentDescription = "Stop recording"
        } catch (error: Exception) {
            showError("Could not record", error)
        }
    }
}

/** A long press on a bubble: delete it for oneself, or unsend one's own for both. */
internal fun MainActivity.offerMessageRemoval(chatId: String, messageId: String, mine: Boolean, bubble: LinearLayout, messages: LinearLayout) {
    val scopes = if (mine) listOf("delete", "unsend") else listOf("delete")
    AlertDialog.Builder(this).setItems(scopes.map { if (it == "unsend") "Unsend for everyone" else "Delete for me" }.toTypedArray()) { _, which ->
        val scope = scopes[which]
        api.call("removeChatMessage", mapOf("chatId" to chatId, "messageId" to messageId, "scope" to scope),
            MessageRemovalHandler(bubble, messages, this, scope), DeleteFailureHandler(this))
    }.show()
}

/** The chat's options menu. */
internal fun MainActivity.showChatOptions(
    chatId: String, ownUid: String, peerUid: Ref.ObjectRef<String?>, partnerName: String, secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
    secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>, allowedStickers: Set<String>, membership: () -> Unit,
) {
    val confirm = { title: String, body: String, action: String, run: () -> Unit ->
        AlertDialog.Builder(this).setTitle(title).setMessage(body).setNegativeButton("Cancel", null).setPositiveButton(action) { _, _ -> run() }.show()
        Unit
    }
    val options = arrayOf("Contact sharing", "Report", "Block", "Delete this conversation", "Delete all conversations", "Coins and Ralmenix Plus")
    AlertDialog.Builder(this).setTitle(partnerName).setItems(options) { _, which ->
        when (which) {
            0 -> MainActivity.showContactSharing(this, chatId, ownUid, peerUid, partnerName)
            1 -> {
                val reasons = arrayOf("Fake profile", "Harassment or hate", "Scam or asking for money", "Inappropriate messages or photos", "Underage", "Something else")
                AlertDialog.Builder(this).setTitle("Why are you reporting $partnerName?").setItems(reasons) { _, reason ->
                    val progress = AlertDialog.Builder(this).setMessage("Attaching the conversation…").setCancelable(false).show()
                    openChatLoadReportTranscript(REPORT_EVIDENCE_LIMIT, secureSession, chatId, this, secureSessions, ownUid, peerUid, allowedStickers,
                        null, ArrayList(), ChooseReportReasonTranscriptLoaded(progress, this, reasons[reason], peerUid, chatId),
                        ChooseReportReasonTranscriptFailed(progress, this))
                }.show()
            }
            2 -> confirm("Block $partnerName?", "You will no longer be able to reach each other.", "Block") {
                api.call("blockMember", mapOf("chatId" to chatId), BlockChatSucceeded(this), BlockChatFailed(this))
            }
            3 -> confirm("Delete this conversation?", "Its messages are removed for you; $partnerName keeps their copy.", "Delete") {
                api.call("deleteChatHistory", mapOf("chatId" to chatId), DeleteChatHistorySucceeded(this), DeleteChatHistoryFailed(this))
            }
            4 -> confirm("Delete all conversations?", "The messages of every conversation are removed for you.", "Delete all") {
                api.call("deleteAllChatHistory", emptyMap(), DeleteAllChatHistorySucceeded(this), DeleteAllChatHistoryFailed(this))
            }
            else -> { stopChatPolling(); membership() }
        }
    }.show()
}
