/*
 * Handles the result of an image picker on a chat screen. When a Uri arrives, it disables the
 * composer's send, sticker, image and voice buttons and encodes the image on a background thread
 * through the activity. It then posts back to the handler's thread, where it either forwards the
 * encoded image to activity.sendContent as kind "image" or shows an error. The Ref holders are
 * mutable state shared with the rest of the chat screen, so a write here, such as to
 * isPreparingChatImage, is seen by every other holder of the same ref. Each posted block first
 * checks that this chat's poll runnable is still the activity's current one and does nothing
 * otherwise.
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

/**
 * Implements (Uri?) -> Unit so it can be passed wherever a function taking a Uri is expected. Most
 * constructor values are only captured here to be handed on unchanged to sendContent.
 */
internal class SelectChatImageCallback(
    private val isPreparingChatImage: Ref.BooleanRef,
    private val send: TextView,
    private val sticker: Button,
    private val shareImage: Button,
    private val recordVoice: Button,
    private val activity: MainActivity,
    private val handler: Handler,
    private val poll: Ref.ObjectRef<Runnable?>,
    private val canSendVoiceMessage: Ref.BooleanRef,
    private val isSendingMessage: Ref.BooleanRef,
    private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
    private val chatId: String,
    private val peerUid: Ref.ObjectRef<String?>,
    private val pendingMessageRequestFingerprint: Ref.ObjectRef<String?>,
    private val pendingMessageRequestId: Ref.ObjectRef<String?>,
    private val chatRequestRequestedByMe: Ref.BooleanRef,
    private val messageInput: EditText,
    private val chatRequestStatus: Ref.ObjectRef<String?>,
    private val chatRequestBanner: LinearLayout,
    private val chatRequestMessage: TextView,
    private val isRefreshingMessages: Ref.BooleanRef,
    private val refreshRequestedWhileLoading: Ref.BooleanRef,
    private val hasLoadedMessages: Ref.BooleanRef,
    private val latestMessageId: Ref.LongRef,
    private val presenceView: TextView,
    private val hasRenderedConversationMessage: Ref.BooleanRef,
    private val messages: LinearLayout,
    private val hasDecryptionFailure: Ref.BooleanRef,
    private val securityStatus: TextView,
    private val hasLegacyMessages: Ref.BooleanRef,
    private val scroll: ScrollView,
    private val hasShownLoadError: Ref.BooleanRef,
    private val renderedMessageIds: MutableSet<String>,
    private val ownUid: String,
    private val secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
    private val messageStatusViews: MutableMap<String, TextView>,
    private val messageTimestamps: MutableMap<String, Long>,
    private val root: LinearLayout,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
    private val chatMaxContentWidthPx: Int,
    private val allowedStickers: Set<String>,
    private val isDirectChat: Boolean
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A null Uri, as when the picker returns nothing, leaves every flag and button untouched.
        if (uri == null) {
            return
        }
        // The flag is set and the buttons are disabled before the thread starts, so nothing else
        // can be sent and no second image can be picked while encoding runs.
        isPreparingChatImage.element = true
        send.isEnabled = false
        sticker.isEnabled = false
        shareImage.isEnabled = false
        recordVoice.isEnabled = false
        activity.toast("Preparing image…")
        // encodeChatImage runs off the handler's thread. Views and refs are touched only inside
        // the blocks posted back to the handler.
        Thread({
            try {
                val image = activity.encodeChatImage(uri)
                handler.post {
                    // Skip if this chat's poll loop is no longer the active one
                    val currentPoll = poll.element
                        ?: throw UninitializedPropertyAccessException("lateinit property poll has not been initialized")
                    // If the activity's poll runnable is no longer this chat's, the encoded image
                    // is discarded and nothing here is re-enabled.
                    if (activity.chatPollRunnable !== currentPoll) return@post
                    isPreparingChatImage.element = false
                    send.isEnabled = true
                    sticker.isEnabled = true
                    shareImage.isEnabled = true
                    // Voice recording is restored according to canSendVoiceMessage, while the
                    // other three buttons are always re-enabled.
                    recordVoice.isEnabled = canSendVoiceMessage.element
                    // The screen's own refs and views are passed through. "image" selects the
                    // content kind, and image is the encoded payload.
                    activity.sendContent(
                        isSendingMessage,
                        secureSession,
                        activity,
                        chatId,
                        peerUid,
                        pendingMessageRequestFingerprint,
                        pendingMessageRequestId,
                        send,
                        sticker,
                        shareImage,
                        recordVoice,
                        canSendVoiceMessage,
                        chatRequestRequestedByMe,
                        messageInput,
                        chatRequestStatus,
                        chatRequestBanner,
                        chatRequestMessage,
                        isRefreshingMessages,
                        refreshRequestedWhileLoading,
                        hasLoadedMessages,
                        latestMessageId,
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
                        renderedMessageIds,
                        ownUid,
                        secureSessions,
                        messageStatusViews,
                        messageTimestamps,
                        root,
                        partnerName,
                        partnerPhotoUrl,
                        partnerPresence,
                        returnTab,
                        chatMaxContentWidthPx,
                        allowedStickers,
                        isDirectChat,
                        "image",
                        image
                    )
                }
            } catch (error: Exception) {
                // Any Exception thrown inside the try, such as one from encodeChatImage, is
                // reported on the handler's thread after the same staleness check. The buttons are
                // restored as on success, and nothing is sent.
                handler.post {
                    // poll must be assigned before either posted block runs. An unset ref throws
                    // here on the handler's thread, outside the try.
                    val currentPoll = poll.element
                        ?: throw UninitializedPropertyAccessException("lateinit property poll has not been initialized")
                    if (activity.chatPollRunnable !== currentPoll) return@post
                    isPreparingChatImage.element = false
                    send.isEnabled = true
                    sticker.isEnabled = true
                    shareImage.isEnabled = true
                    recordVoice.isEnabled = canSendVoiceMessage.element
                    activity.showError("Could not prepare image", error)
                }
            }
        }, "RalmenixChatImagePrepare").start()
    }
}
