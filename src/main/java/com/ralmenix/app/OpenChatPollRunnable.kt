/*
 * Drives one refresh of an open chat each time the Handler runs it, by forwarding its captured
 * views, flags and caches to the top-level refreshMessages with fromPoll set to true. The Ref
 * holders are shared mutable boxes, so the chat state read and written here is the same state seen
 * by whoever built this runnable and by the secure-chat setup that passes the same objects. It
 * does no work unless the activity's current poller is this exact instance.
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
 * Beyond the identity check this class has no logic of its own. Every constructor value goes
 * unchanged to refreshMessages, so a new parameter there needs a matching property here.
 */
class OpenChatPollRunnable(
        private val activity: MainActivity,
        private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
        private val isRefreshingMessages: Ref.BooleanRef,
        private val refreshRequestedWhileLoading: Ref.BooleanRef,
        private val chatId: String,
        private val hasLoadedMessages: Ref.BooleanRef,
        private val latestMessageId: Ref.LongRef,
        private val poll: Ref.ObjectRef<Runnable?>,
        private val presenceView: TextView,
        private val hasRenderedConversationMessage: Ref.BooleanRef,
        private val messages: LinearLayout,
        private val hasDecryptionFailure: Ref.BooleanRef,
        private val securityStatus: TextView,
        private val hasLegacyMessages: Ref.BooleanRef,
        private val scroll: ScrollView,
        private val hasShownLoadError: Ref.BooleanRef,
        private val handler: Handler,
        private val chatRequestStatus: Ref.ObjectRef<String?>,
        private val chatRequestRequestedByMe: Ref.BooleanRef,
        private val chatRequestBanner: LinearLayout,
        private val chatRequestMessage: TextView,
        private val messageInput: EditText,
        private val send: TextView,
        private val isSendingMessage: Ref.BooleanRef,
        private val sticker: Button,
        private val shareImage: Button,
        private val recordVoice: Button,
        private val canSendVoiceMessage: Ref.BooleanRef,
        private val renderedMessageIds: MutableSet<String>,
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
) : Runnable {
    // The check compares references with ===, so another runnable holding equal values still
    // counts as a different poller. A queued run of an instance that is no longer
    // activity.chatPollRunnable simply returns without touching any view.
    override fun run() {
        // Only refresh while this runnable is still the active chat poller.
        if (activity.chatPollRunnable === this) {
            // The same Ref objects are passed, not their current values. Whatever refreshMessages
            // writes into them, such as latestMessageId or hasLoadedMessages, is therefore visible
            // to the next poll and to every other holder of these boxes. fromPoll is the only
            // argument fixed here rather than captured.
            refreshMessages(
                    activity = activity,
                    secureSession = secureSession,
                    isRefreshingMessages = isRefreshingMessages,
                    refreshRequestedWhileLoading = refreshRequestedWhileLoading,
                    chatId = chatId,
                    hasLoadedMessages = hasLoadedMessages,
                    latestMessageId = latestMessageId,
                    poll = poll,
                    presenceView = presenceView,
                    hasRenderedConversationMessage = hasRenderedConversationMessage,
                    messages = messages,
                    hasDecryptionFailure = hasDecryptionFailure,
                    securityStatus = securityStatus,
                    hasLegacyMessages = hasLegacyMessages,
                    scroll = scroll,
                    hasShownLoadError = hasShownLoadError,
                    handler = handler,
                    chatRequestStatus = chatRequestStatus,
                    chatRequestRequestedByMe = chatRequestRequestedByMe,
                    chatRequestBanner = chatRequestBanner,
                    chatRequestMessage = chatRequestMessage,
                    messageInput = messageInput,
                    send = send,
                    isSendingMessage = isSendingMessage,
                    sticker = sticker,
                    shareImage = shareImage,
                    recordVoice = recordVoice,
                    canSendVoiceMessage = canSendVoiceMessage,
                    renderedMessageIds = renderedMessageIds,
                    ownUid = ownUid,
                    secureSessions = secureSessions,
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
                    fromPoll = true,
            )
        }
    }

}
