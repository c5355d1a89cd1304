/*
 * Sends the user's answer on a chat request through activity.api.call as a "respondChatRequest"
 * call carrying the chat id and decision. Both buttons are disabled first and stay disabled until
 * OpenChatRequestResponse or OpenChatRequestResponseError runs, since each of them re-enables
 * them. The response handler gets the decision along with the full set of chat screen state, so
 * that an acceptance can reset and reload the conversation.
 */
package com.ralmenix.app

import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Exists only to carry chat screen state through to OpenChatRequestResponse; apart from the
 * buttons, activity and chatId, nothing is read here.
 */
internal class OpenChatDecision(
    private val acceptChatRequest: Button,
    private val blockChatRequest: Button,
    private val activity: MainActivity,
    private val chatId: String,
    private val latestMessageId: Ref.LongRef,
    private val hasLoadedMessages: Ref.BooleanRef,
    private val hasRenderedConversationMessage: Ref.BooleanRef,
    private val renderedMessageIds: MutableSet<String>,
    private val messages: LinearLayout,
    private val isRefreshingMessages: Ref.BooleanRef,
    private val handler: Handler,
    private val chatRequestStatus: Ref.ObjectRef<String?>,
    private val chatRequestRequestedByMe: Ref.BooleanRef,
    private val chatRequestBanner: LinearLayout,
    private val chatRequestMessage: TextView,
    private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
    private val messageInput: EditText,
    private val send: TextView,
    private val isSendingMessage: Ref.BooleanRef,
    private val sticker: Button,
    private val shareImage: Button,
    private val recordVoice: Button,
    private val canSendVoiceMessage: Ref.BooleanRef,
    private val refreshRequestedWhileLoading: Ref.BooleanRef,
    private val poll: Ref.ObjectRef<Runnable?>,
    private val presenceView: TextView,
    private val hasDecryptionFailure: Ref.BooleanRef,
    private val securityStatus: TextView,
    private val hasLegacyMessages: Ref.BooleanRef,
    private val scroll: ScrollView,
    private val hasShownLoadError: Ref.BooleanRef,
    private val ownUid: String,
    private val secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
    private val peerUid: Ref.ObjectRef<String?>,
    private val messageStatusViews: MutableMap<String, TextView>,
    private val messageTimestamps: MutableMap<String, Long>,
    private val root: LinearLayout,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
    private val chatMaxContentWidthPx: Int,
    private val allowedStickers: Set<String>,
) : Function1<String, Unit> {
    // decision is sent unchanged; only the exact string "block" gets special handling in the
    // response handler, so callers must use that spelling to block.
    override fun invoke(decision: String) {
        // Disabling both stops a second answer while this one is outstanding.
        acceptChatRequest.isEnabled = false
        blockChatRequest.isEnabled = false
        // The arguments to OpenChatRequestResponse follow its constructor order, which differs
        // from this class's field order (there chatId comes after refreshRequestedWhileLoading),
        // so keep them matched when adding state.
        activity.api.call("respondChatRequest",
            mapOf("chatId" to chatId, "decision" to decision),
            OpenChatRequestResponse(
                acceptChatRequest, blockChatRequest, decision, activity, latestMessageId, hasLoadedMessages,
                hasRenderedConversationMessage, renderedMessageIds, messages, isRefreshingMessages, handler,
                chatRequestStatus, chatRequestRequestedByMe, chatRequestBanner, chatRequestMessage, secureSession,
                messageInput, send, isSendingMessage, sticker, shareImage, recordVoice, canSendVoiceMessage,
                refreshRequestedWhileLoading, chatId, poll, presenceView, hasDecryptionFailure, securityStatus,
                hasLegacyMessages, scroll, hasShownLoadError, ownUid, secureSessions, peerUid, messageStatusViews,
                messageTimestamps, root, partnerName, partnerPhotoUrl, partnerPresence, returnTab, chatMaxContentWidthPx,
                allowedStickers,
            ),
            OpenChatRequestResponseError(acceptChatRequest, blockChatRequest, activity),
        )
    }
}
