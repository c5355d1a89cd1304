/*
 * Handles the server's answer to a secure-chat start and switches the chat on when that answer
 * carries a usable peer key. It reads peerUid and publicKey from the response map and asks
 * ChatEncryption to classify the key. For a changed key it waits for the user to trust it, then
 * runs again on the same response. On success it fills the shared Ref boxes with the peer identity
 * and encryption sessions, enables the compose controls and hands every captured object to
 * startPolling. Each failure is reported through activity or showError and stops the remaining
 * steps.
 */
package com.ralmenix.app

import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

import kotlin.jvm.internal.Ref

/**
 * Most constructor values are used only on the success path, where they are forwarded to
 * startPolling. The Ref holders are the same boxes the poller reads, so what is written into them
 * here is what later polls see.
 */
internal class StartSecureChatResponseHandler(
        private val activity: MainActivity,
        private val peerUid: Ref.ObjectRef<String?>,
        private val peerPublicKey: Ref.ObjectRef<String?>,
        private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
        private val chatId: String,
        private val ownUid: String,
        private val secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
        private val securityStatus: TextView,
        private val messageInput: EditText,
        private val send: TextView,
        private val sticker: Button,
        private val shareImage: Button,
        private val recordVoice: Button,
        private val canSendVoiceMessage: Ref.BooleanRef,
        private val handler: Handler,
        private val poll: Ref.ObjectRef<Runnable?>,
        private val isRefreshingMessages: Ref.BooleanRef,
        private val refreshRequestedWhileLoading: Ref.BooleanRef,
        private val hasLoadedMessages: Ref.BooleanRef,
        private val latestMessageId: Ref.LongRef,
        private val presenceView: TextView,
        private val hasRenderedConversationMessage: Ref.BooleanRef,
        private val messages: LinearLayout,
        private val hasDecryptionFailure: Ref.BooleanRef,
        private val hasLegacyMessages: Ref.BooleanRef,
        private val scroll: ScrollView,
        private val hasShownLoadError: Ref.BooleanRef,
        private val chatRequestStatus: Ref.ObjectRef<String?>,
        private val chatRequestRequestedByMe: Ref.BooleanRef,
        private val chatRequestBanner: LinearLayout,
        private val chatRequestMessage: TextView,
        private val isSendingMessage: Ref.BooleanRef,
        private val renderedMessageIds: MutableSet<String>,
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
        // A missing key and a null value both become an empty string through orEmpty, so absence
        // and blankness are treated alike below. For example, a response with only peerUid set
        // yields an empty publicKey and shows the unavailable message.
        val resolvedPeerUid = response["peerUid"]?.toString().orEmpty()
        val resolvedPeerPublicKey = response["publicKey"]?.toString().orEmpty()
        if (resolvedPeerUid.isBlank() || resolvedPeerPublicKey.isBlank()) {
            activity.showMessage("Secure chat unavailable", "Your match has not set up secure messaging yet.")
            return
        }
        // Only the CHANGED result is handled specially; every other status continues straight to
        // session setup.
        val peerKeyStatus: ChatEncryption.PeerKeyStatus
        try {
            peerKeyStatus = ChatEncryption.peerKeyStatus(
                    activity,
                    resolvedPeerUid,
                    resolvedPeerPublicKey,
            )
        } catch (error: Exception) {
            activity.showError("Could not verify chat security", error)
            return
        }
        // Returning right after show() is needed because the dialog does not block. Without the
        // return, setup would go on with a key the user has not confirmed.
        if (peerKeyStatus == ChatEncryption.PeerKeyStatus.CHANGED) {
            // A changed key is trusted only when the user says so; the chat then starts with it.
            AlertDialog.Builder(activity).setTitle("Security key changed")
                    .setMessage("$partnerName's security key has changed, as it does on a new phone. Trust the new key to keep chatting?")
                    .setNegativeButton("Cancel", null).setPositiveButton("Trust new key") { _, _ ->
                try {
                    // If recording trust throws, the handler stops without retrying and no session
                    // is created for the new key.
                    ChatEncryption.trustChangedPeerKey(
                            activity,
                            resolvedPeerUid,
                            resolvedPeerPublicKey,
                    )
                } catch (error: Exception) {
                    activity.showError("Could not update chat security", error)
                    return@setPositiveButton
                }
                // The whole handler runs again on the same response, repeating the blank check and
                // the status lookup. If peerKeyStatus still reported CHANGED, the dialog would
                // simply appear again.
                invoke(response)
            }.show()
            return
        }
        try {
            // The peer uid and key are stored before the sessions are built. If createSession
            // throws, these boxes already hold the new peer while secureSession keeps its previous
            // value.
            peerUid.element = resolvedPeerUid
            peerPublicKey.element = resolvedPeerPublicKey
            // A value that is not a list yields an empty list through the safe cast, and null or
            // blank entries are dropped. For example, ["k1", null, ""] becomes ["k1"].
            val historicalPublicKeys = (response["historicalPublicKeys"] as? List<*>)
                    ?.mapNotNull { key -> key?.toString()?.takeIf(String::isNotBlank) }
                    .orEmpty()
            // secureSession is built from the current key alone. secureSessions below is built
            // from that key together with historicalPublicKeys, and both exist before any control
            // is enabled.
            secureSession.element = ChatEncryption.createSession(
                    activity,
                    chatId,
                    ownUid,
                    resolvedPeerUid,
                    resolvedPeerPublicKey,
            )
            secureSessions.element = ChatEncryption.createSessions(
                    activity,
                    chatId,
                    ownUid,
                    resolvedPeerUid,
                    resolvedPeerPublicKey,
                    historicalPublicKeys,
            )
            // The controls are enabled only after both sessions exist. Voice recording follows
            // canSendVoiceMessage instead of being forced on.
            securityStatus.text = "🔒  End-to-end encrypted"
            messageInput.isEnabled = true
            send.isEnabled = true
            sticker.isEnabled = true
            shareImage.isEnabled = true
            recordVoice.isEnabled = canSendVoiceMessage.element
            // Polling starts last, once the peer boxes and sessions are set, so the first refresh
            // already has a session to use.
            startPolling(
                    activity = activity,
                    handler = handler,
                    poll = poll,
                    secureSession = secureSession,
                    isRefreshingMessages = isRefreshingMessages,
                    refreshRequestedWhileLoading = refreshRequestedWhileLoading,
                    chatId = chatId,
                    hasLoadedMessages = hasLoadedMessages,
                    latestMessageId = latestMessageId,
                    presenceView = presenceView,
                    hasRenderedConversationMessage = hasRenderedConversationMessage,
                    messages = messages,
                    hasDecryptionFailure = hasDecryptionFailure,
                    securityStatus = securityStatus,
                    hasLegacyMessages = hasLegacyMessages,
                    scroll = scroll,
                    hasShownLoadError = hasShownLoadError,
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
            )
        } catch (error: Exception) {
            // This catch covers session creation, the view updates and startPolling alike, all
            // under one message.
            activity.showError("Could not establish secure chat", error)
        }
    }
}
