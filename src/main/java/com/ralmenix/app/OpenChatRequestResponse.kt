/*
 * Handles the reply to an answer on a chat request sent by OpenChatDecision. A block answer leaves
 * the chat for the home screen. Otherwise only a response whose chatRequestStatus is "accepted"
 * changes anything: the banner and inputs switch to the accepted state, loaded-message state is
 * wiped and a full refresh is posted. The Ref fields are boxes shared with the rest of the chat
 * screen, so writes here are seen by refreshMessages.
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
 * Carries all the chat screen state that refreshMessages takes; each view, Ref, set and map must
 * be the screen's own instance for the reset to reach it.
 */
internal class OpenChatRequestResponse(
    private val acceptChatRequest: Button,
    private val blockChatRequest: Button,
    private val decision: String,
    private val activity: MainActivity,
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
    private val chatId: String,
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
) : Function1<Map<*, *>, Unit> {
    override fun invoke(response: Map<*, *>) {
        // Re-enabled before any branch, so the buttons come back even on the block path that
        // returns early.
        acceptChatRequest.isEnabled = true
        blockChatRequest.isEnabled = true
        // Compared by exact string: any other decision, such as "accept", goes on to the status
        // check below, and the block path never reads the response.
        if (decision == "block") {
            activity.stopChatPolling()
            activity.toast("Chat request blocked.")
            // Falls back to "there" when no display name is available, so showHome always gets a
            // non-null name.
            activity.showHome(activity.api.currentDisplayName() ?: "there")
            return
        }

        // The value is Any?, so a missing key, a null or a non-string value fails; for
        // {"chatRequestStatus": "pending"} the only effect of this call is the re-enabled buttons.
        if (response["chatRequestStatus"] == "accepted") {
            MainActivity.applyChatRequestStatus(
                chatRequestStatus, chatRequestRequestedByMe, chatRequestBanner, chatRequestMessage,
                secureSession, messageInput, send, isSendingMessage, sticker, shareImage, recordVoice,
                canSendVoiceMessage, "accepted", false
            )
            // Reload the conversation from scratch now that the request is accepted.
            latestMessageId.element = 0
            hasLoadedMessages.element = false
            hasRenderedConversationMessage.element = false
            renderedMessageIds.clear()
            // Clearing the views along with renderedMessageIds keeps the set and the visible list
            // in step before the reload.
            messages.removeAllViews()
            isRefreshingMessages.element = false
            // handler.post runs the refresh on a later turn of the handler's looper, after this
            // callback has returned and every reset above is in place.
            handler.post {
                MainActivity.refreshMessages(
                    secureSession,
                    isRefreshingMessages,
                    refreshRequestedWhileLoading,
                    chatId,
                    hasLoadedMessages,
                    latestMessageId,
                    activity,
                    poll,
                    presenceView,
                    hasRenderedConversationMessage,
                    messages,
                    hasDecryptionFailure,
                    securityStatus,
                    hasLegacyMessages,
                    scroll,
                    hasShownLoadError,
                    handler,
                    chatRequestStatus,
                    chatRequestRequestedByMe,
                    chatRequestBanner,
                    chatRequestMessage,
                    messageInput,
                    send,
                    isSendingMessage,
                    sticker,
                    shareImage,
                    recordVoice,
                    canSendVoiceMessage,
                    renderedMessageIds,
                    ownUid,
                    secureSessions,
                    peerUid,
                    messageStatusViews,
                    messageTimestamps,
                    root,
                    partnerName,
                    partnerPhotoUrl,
                    partnerPresence,
                    returnTab,
                    chatMaxContentWidthPx,
                    allowedStickers,
                    false
                )
            }
        }
    }
}
