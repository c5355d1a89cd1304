/*
 * Finishes a message send once the server responds. It always re-enables the compose controls. On
 * a confirmed send it clears the pending request markers and updates the chat request state from
 * the response. It then clears typed text for text messages, runs the caller's onSent hook and
 * asks for an immediate refresh. Without confirmation it leaves everything in place and tells the
 * user to retry.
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
 * Shares its Ref boxes, views and collections with the chat screen, so every write here is seen by
 * the polling and rendering code too.
 */
internal class SendResultHandler(
    private val isSendingMessage: Ref.BooleanRef,
    private val send: TextView,
    private val sticker: Button,
    private val shareImage: Button,
    private val recordVoice: Button,
    private val canSendVoiceMessage: Ref.BooleanRef,
    private val pendingMessageRequestId: Ref.ObjectRef<String?>,
    private val pendingMessageRequestFingerprint: Ref.ObjectRef<String?>,
    private val chatRequestRequestedByMe: Ref.BooleanRef,
    private val kind: String,
    private val messageInput: EditText,
    private val onSent: () -> Unit,
    private val activity: MainActivity,
    private val chatRequestStatus: Ref.ObjectRef<String?>,
    private val chatRequestBanner: LinearLayout,
    private val chatRequestMessage: TextView,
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
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // The controls are unlocked before the sent check, so a rejected send does not leave the
        // compose bar disabled.
        isSendingMessage.element = false
        send.isEnabled = true
        sticker.isEnabled = true
        shareImage.isEnabled = true
        // Voice recording is re-enabled only while the shared capability flag allows it, unlike
        // the three buttons above.
        recordVoice.isEnabled = canSendVoiceMessage.element
        // Only a Boolean true counts as sent. A missing key, a false value or a string "true" all
        // fall through to the failure dialog.
        if (response["sent"] == true) {
            // The pending id and fingerprint are cleared only after a confirmed send, so an
            // unconfirmed attempt keeps them set.
            pendingMessageRequestId.element = null
            pendingMessageRequestFingerprint.element = null
            // A missing status gives null, and it skips both branches below.
            val status = response["chatRequestStatus"]?.toString()
            // A pending status marks the request as requested by this user by passing true. Any
            // status other than pending or accepted leaves the request state untouched.
            if (status == "pending") {
                MainActivity.applyChatRequestStatus(
                    chatRequestStatus,
                    chatRequestRequestedByMe,
                    chatRequestBanner,
                    chatRequestMessage,
                    secureSession,
                    messageInput,
                    send,
                    isSendingMessage,
                    sticker,
                    shareImage,
                    recordVoice,
                    canSendVoiceMessage,
                    "pending",
                    true,
                )
            } else if (status == "accepted") {
                // On acceptance, the current requested-by-me value is passed back unchanged, so
                // only the status moves to accepted.
                MainActivity.applyChatRequestStatus(
                    chatRequestStatus,
                    chatRequestRequestedByMe,
                    chatRequestBanner,
                    chatRequestMessage,
                    secureSession,
                    messageInput,
                    send,
                    isSendingMessage,
                    sticker,
                    shareImage,
                    recordVoice,
                    canSendVoiceMessage,
                    "accepted",
                    chatRequestRequestedByMe.element,
                )
            }
            // Only text sends clear the input, so a sticker, image or voice send keeps any draft
            // the user has typed.
            if (kind == "text") messageInput.text.clear()
            // The caller's hook runs after the request state and input are settled, but before the
            // refresh starts.
            onSent()
            // Asks for an immediate refresh with scheduleNext set to false, using the same shared
            // state as the polling path.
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
                scheduleNext = false,
            )
        } else {
            // The input is never cleared on this path, so the unsent text remains for another
            // attempt.
            activity.showMessage(
                title = "Message not sent",
                body = "The server did not confirm delivery. Your message is still here; try sending it again.",
            )
        }
    }
}
