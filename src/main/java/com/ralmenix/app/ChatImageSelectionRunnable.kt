/*
 * Packs the chat screen's state into a Runnable, so a later ChatImageSelector.applySelection call
 * can be handed to anything that accepts a Runnable. The Ref boxes, views and mutable collections
 * are kept as the same object references. Whatever applySelection writes into them is therefore
 * seen by every other holder of those objects. The plain strings, ints, the sticker set and
 * isDirectChat stay fixed from construction.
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
 * Holds no logic of its own, and its fields match applySelection's parameters one for one. Adding,
 * removing or renaming a parameter there means changing the constructor field and the named
 * argument below together.
 */
class ChatImageSelectionRunnable(
    private val activity: MainActivity,
    private val pendingMessageRequestId: Ref.ObjectRef<String?>,
    private val isSendingMessage: Ref.BooleanRef,
    private val send: TextView,
    private val sticker: Button,
    private val shareImage: Button,
    private val recordVoice: Button,
    private val canSendVoiceMessage: Ref.BooleanRef,
    private val mimeType: String,
    private val chatRequestRequestedByMe: Ref.BooleanRef,
    private val pendingMessageRequestFingerprint: Ref.ObjectRef<String?>,
    private val chatId: String,
    private val chatRequestStatus: Ref.ObjectRef<String?>,
    private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
    private val poll: Ref.ObjectRef<Runnable?>,
    private val isRefreshingMessages: Ref.BooleanRef,
    private val messageInput: EditText,
    private val secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
    private val chatRequestBanner: LinearLayout,
    private val chatRequestMessage: TextView,
    private val refreshRequestedWhileLoading: Ref.BooleanRef,
    private val hasLoadedMessages: Ref.BooleanRef,
    private val hasRenderedConversationMessage: Ref.BooleanRef,
    private val latestMessageId: Ref.LongRef,
    private val presenceView: TextView,
    private val hasDecryptionFailure: Ref.BooleanRef,
    private val messages: LinearLayout,
    private val hasLegacyMessages: Ref.BooleanRef,
    private val securityStatus: TextView,
    private val hasShownLoadError: Ref.BooleanRef,
    private val scroll: ScrollView,
    private val isSelectionPending: Ref.BooleanRef,
    private val handler: Handler,
    private val renderedMessageIds: MutableSet<String>,
    private val ownUid: String,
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
    private val isDirectChat: Boolean,
) : Runnable {
    // Each run passes the Ref boxes themselves rather than their elements. applySelection
    // therefore sees the values as they are when the runnable fires, not as they were when it was
    // built.
    override fun run() {
        // The call uses named arguments, so the call's argument order does not have to follow the
        // parameter order.
        ChatImageSelector.applySelection(
            activity = activity,
            pendingMessageRequestId = pendingMessageRequestId,
            isSendingMessage = isSendingMessage,
            send = send,
            sticker = sticker,
            shareImage = shareImage,
            recordVoice = recordVoice,
            canSendVoiceMessage = canSendVoiceMessage,
            mimeType = mimeType,
            chatRequestRequestedByMe = chatRequestRequestedByMe,
            pendingMessageRequestFingerprint = pendingMessageRequestFingerprint,
            chatId = chatId,
            chatRequestStatus = chatRequestStatus,
            secureSession = secureSession,
            poll = poll,
            isRefreshingMessages = isRefreshingMessages,
            messageInput = messageInput,
            secureSessions = secureSessions,
            chatRequestBanner = chatRequestBanner,
            chatRequestMessage = chatRequestMessage,
            refreshRequestedWhileLoading = refreshRequestedWhileLoading,
            hasLoadedMessages = hasLoadedMessages,
            hasRenderedConversationMessage = hasRenderedConversationMessage,
            latestMessageId = latestMessageId,
            presenceView = presenceView,
            hasDecryptionFailure = hasDecryptionFailure,
            messages = messages,
            hasLegacyMessages = hasLegacyMessages,
            securityStatus = securityStatus,
            hasShownLoadError = hasShownLoadError,
            scroll = scroll,
            isSelectionPending = isSelectionPending,
            handler = handler,
            renderedMessageIds = renderedMessageIds,
            ownUid = ownUid,
            peerUid = peerUid,
            messageStatusViews = messageStatusViews,
            messageTimestamps = messageTimestamps,
            root = root,
            partnerName = partnerName,
            partnerPhotoUrl = partnerPhotoUrl,
            partnerPresence = partnerPresence,
            returnTab = returnTab,
            chatMaxContentWidthPx = chatMaxContentWidthPx,
            allowedStickers = allowedStickers,
            isDirectChat = isDirectChat,
        )
    }
}
