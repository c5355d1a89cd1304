/*
 * A conversation's extras: images, voice messages, delete and unsend, report, block, deleting
 * history and contact sharing.
 */
package com.ralmenix.app

import android.net.Uri
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Opens the image picker for a chat and sends what is picked. */
internal object ChatImageSelector {
    fun applySelection(
        activity: MainActivity, pendingMessageRequestId: Ref.ObjectRef<String?>, isSendingMessage: Ref.BooleanRef, send: TextView,
        sticker: Button, shareImage: Button, recordVoice: Button, canSendVoiceMessage: Ref.BooleanRef, kind: String,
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
        allowedStickers: Set<String>, scheduleNext: Boolean,
    ): Unit = TODO("issue 9")
}

internal fun MainActivity.encodeChatImage(uri: Uri): String = TODO("issue 9")

internal fun MainActivity.playVoiceMessage(encodedAudio: String): Unit = TODO("issue 9")

internal fun openChatLoadReportTranscript(
    evidenceLimit: Int, secureSession: Ref.ObjectRef<ChatEncryption.Session?>, chatId: String, activity: MainActivity,
    secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>, ownUid: String, peerUid: Ref.ObjectRef<String?>,
    allowedStickers: Set<String>, beforeId: String?, collected: MutableList<Map<String, Any?>>,
    onComplete: (List<Map<String, Any?>>) -> Unit, onFailure: (Exception) -> Unit,
): Unit = TODO("issue 9")

internal fun openChatSubmitReport(peerUid: Ref.ObjectRef<String?>, activity: MainActivity, chatId: String, reason: String, transcript: List<Map<String, Any?>>?): Unit = TODO("issue 9")

internal fun MainActivity.Companion.`openChat$showContactSharing`(activity: MainActivity, chatId: String, ownUid: String, peerUid: Ref.ObjectRef<String?>, partnerName: String): Unit = TODO("issue 9")
