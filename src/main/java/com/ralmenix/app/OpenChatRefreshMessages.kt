/*
 * Processes one chat poll response: it updates the partner's presence line and chat-request state,
 * renders the messages it has not rendered yet, updates receipt labels on outgoing messages,
 * refreshes the security banner and decides when the next poll runs. All progress flags and
 * cursors live in Ref holders shared with the caller, so each call reads and writes the same state
 * the poller sees on its next run. The order matters: the stale-poll check comes first, messages
 * are rendered before receipts because rendering fills the status-view and timestamp maps, and
 * rescheduling is last so it sees the updated cursor.
 */
package com.ralmenix.app

import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Callback invoked with the decoded response map; it owns no state of its own beyond the views and
 * shared Ref cells passed in, and scheduleNext alone decides whether an ordinary response
 * schedules a delayed follow-up poll.
 */
internal class OpenChatRefreshMessages(
    private val isRefreshingMessages: Ref.BooleanRef,
    private val activity: MainActivity,
    private val poll: Ref.ObjectRef<Runnable?>,
    private val presenceView: TextView,
    private val hasRenderedConversationMessage: Ref.BooleanRef,
    private val messages: LinearLayout,
    private val hasLoadedMessages: Ref.BooleanRef,
    private val hasDecryptionFailure: Ref.BooleanRef,
    private val securityStatus: TextView,
    private val hasLegacyMessages: Ref.BooleanRef,
    private val scroll: ScrollView,
    private val hasShownLoadError: Ref.BooleanRef,
    private val refreshRequestedWhileLoading: Ref.BooleanRef,
    private val handler: Handler,
    private val latestMessageId: Ref.LongRef,
    private val scheduleNext: Boolean,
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
    private val renderedMessageIds: MutableSet<String>,
    private val ownUid: String,
    private val secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
    private val peerUid: Ref.ObjectRef<String?>,
    private val messageStatusViews: MutableMap<String, TextView>,
    private val messageTimestamps: MutableMap<String, Long>,
    private val chatId: String,
    private val root: LinearLayout,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
    private val chatMaxContentWidthPx: Int,
    private val allowedStickers: Set<String>,
) : Function1<Map<*, *>, Unit> {

        override fun invoke(response: Map<*, *>) {
                // Cleared before the stale check, so the flag is reset on every response,
                // including ones that are then discarded.
                isRefreshingMessages.element = false
                // When the activity's current poll runnable is no longer the same object as
                // poll.element, the response is dropped: no view changes and no further poll is
                // posted from here.
                if (activity.chatPollRunnable !== poll.element) return
                val peerLastActiveAt = (response["peerLastActiveAt"] as? Number)?.toLong()
                presenceView.text = activity.formatLastSeen(peerLastActiveAt)
                // The colour follows the formatted text, so it turns green only when
                // formatLastSeen returned exactly "Active now".
                presenceView.setTextColor(if (presenceView.text == "Active now") 0xFF56846C.toInt() else activity.muted)
                // A missing or non-list "items" becomes an empty list, which the steps below treat
                // as a batch with no new messages.
                val items = response["items"] as? List<*> ?: emptyList<Any?>()
                val chatRequest = response["chatRequest"] as? Map<*, *>
                val requestStatus = chatRequest?.get("status")?.toString().orEmpty()
                // Only a real Boolean true counts; a missing value or the string "true" gives
                // false.
                val requestedByMe = chatRequest?.get("requestedByMe") as? Boolean == true
                // A blank status, including a missing chatRequest, leaves the current request
                // banner and input state untouched.
                if (requestStatus.isNotBlank()) {
                        openChatApplyChatRequestStatus(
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
                                requestStatus,
                                requestedByMe)
                }
                // The first non-empty batch clears whatever the list held before, such as the
                // intro label; later batches only append.
                if (items.isNotEmpty() && !hasRenderedConversationMessage.element) {
                        messages.removeAllViews()
                }
                // The intro label is added only while nothing has loaded; hasLoadedMessages
                // becomes true further down, so a second empty response does not add it again.
                if (items.isEmpty() && !hasLoadedMessages.element) {
                        messages.addView(activity.label("A new connection, grounded in faith. Say hello when you're ready.", 14, activity.muted).apply {
                                gravity = Gravity.CENTER
                        })
                }
                // Set only by the failure path below and folded into the sticky
                // hasDecryptionFailure flag after the loop.
                var sawDecryptionFailure = false
                items.forEach { item ->
                        val message = item as? Map<*, *> ?: return@forEach
                        // A missing or non-numeric id yields null, which skips the cursor update
                        // and the duplicate check.
                        val messageId = message["id"]?.toString()?.toLongOrNull()
                        // Keeps the highest numeric id seen, whatever the item order: ids 41, 43,
                        // 42 leave the cursor at 43.
                        messageId?.let { value ->
                                if (value > latestMessageId.element) latestMessageId.element = value
                        }
                        val key = messageId?.toString()
                        // add returns false for an id already rendered, so repeated polls never
                        // draw a message twice; items without a numeric id are always rendered.
                        // The key is the parsed number, so "007" and "7" count as the same id.
                        if (key == null || renderedMessageIds.add(key)) {
                                try {
                                        val senderUid = message["senderUid"]?.toString() ?: ""
                                        // Incoming messages stay hidden while the other person's chat request is still pending.
                                        if (requestStatus == "pending" && !requestedByMe && senderUid != ownUid) {
                                                // Renders a blurred bubble with empty text but the
                                                // real id and timestamps, so its status row and
                                                // receipts still work while its content stays
                                                // hidden.
                                                openChatRenderMessage(
                                                        ownUid,
                                                        activity,
                                                        canSendVoiceMessage,
                                                        messageStatusViews,
                                                        messageTimestamps,
                                                        messages,
                                                        chatId,
                                                        root,
                                                        partnerName,
                                                        partnerPhotoUrl,
                                                        partnerPresence,
                                                        returnTab,
                                                        chatMaxContentWidthPx,
                                                        mapOf(
                                                                "messageId" to message["id"]?.toString().orEmpty(),
                                                                "senderUid" to senderUid,
                                                                "kind" to "blurred",
                                                                "text" to "",
                                                                "createdAt" to ((message["createdAt"] as? Number)?.toLong() ?: 0L),
                                                                "deliveredAt" to (message["deliveredAt"] as? Number)?.toLong(),
                                                                "readAt" to (message["readAt"] as? Number)?.toLong(),
                                                        ))
                                                hasRenderedConversationMessage.element = true
                                                // A blurred message skips decoding entirely.
                                                return@forEach
                                        }
                                        // Decoding uses the session list as it stands now; a throw
                                        // here or in rendering falls through to the locked
                                        // placeholder below.
                                        val decoded = openChatDecodeMessage(ownUid, peerUid, allowedStickers, message, secureSessions.element)
                                        // Sticky for the screen's lifetime: one legacy message
                                        // keeps the legacy banner text until a decryption failure
                                        // takes priority.
                                        if (decoded["kind"] == "legacy") hasLegacyMessages.element = true
                                        openChatRenderMessage(
                                                ownUid,
                                                activity,
                                                canSendVoiceMessage,
                                                messageStatusViews,
                                                messageTimestamps,
                                                messages,
                                                chatId,
                                                root,
                                                partnerName,
                                                partnerPhotoUrl,
                                                partnerPresence,
                                                returnTab,
                                                chatMaxContentWidthPx,
                                                decoded)
                                        hasRenderedConversationMessage.element = true
                                } catch (error: Exception) {
                                        // Show a locked placeholder in place of a message that failed to decode or render.
                                        Log.w("RalmenixChatEncryption", "An encrypted message could not be decrypted (version=${message["encryptionVersion"] ?: "unknown"}).", error)
                                        // Any exception from decoding or rendering counts as a
                                        // decryption failure for the banner, not only
                                        // cryptographic errors.
                                        sawDecryptionFailure = true
                                        // Compares the raw value, so a sender id that is not a
                                        // String never matches and the placeholder is attributed
                                        // to the peer.
                                        val senderIsMe = message["senderUid"] == ownUid
                                        openChatRenderMessage(
                                                ownUid,
                                                activity,
                                                canSendVoiceMessage,
                                                messageStatusViews,
                                                messageTimestamps,
                                                messages,
                                                chatId,
                                                root,
                                                partnerName,
                                                partnerPhotoUrl,
                                                partnerPresence,
                                                returnTab,
                                                chatMaxContentWidthPx,
                                                mapOf(
                                                        "messageId" to message["id"]?.toString().orEmpty(),
                                                        "senderUid" to if (senderIsMe) ownUid else peerUid.element.orEmpty(),
                                                        "kind" to "locked",
                                                        "text" to "This encrypted message could not be decrypted on this device.",
                                                        "createdAt" to ((message["createdAt"] as? Number)?.toLong() ?: 0L),
                                                        "deliveredAt" to (message["deliveredAt"] as? Number)?.toLong(),
                                                        "readAt" to (message["readAt"] as? Number)?.toLong(),
                                                ))
                                        hasRenderedConversationMessage.element = true
                                }
                        }
                }
                ((response["receipts"] as? List<*>) ?: emptyList<Any?>()).forEach { item ->
                        val receipt = item as? Map<*, *> ?: return@forEach
                        // Receipts for messages that were never rendered, or that have no status
                        // view registered, are skipped without error.
                        val messageId = receipt["id"]?.toString() ?: return@forEach
                        val statusView = messageStatusViews[messageId] ?: return@forEach
                        // The creation time comes from the map filled during rendering, not from
                        // the receipt, so the timestamp shown stays consistent with the bubble.
                        val createdAt = messageTimestamps[messageId] ?: return@forEach
                        // The helper returns the label text and its colour as a pair, chosen from
                        // which of the two receipt times are present.
                        val (statusText, statusColor) = openChatOutgoingReceiptText((receipt["deliveredAt"] as? Number)?.toLong(), (receipt["readAt"] as? Number)?.toLong())
                        // The row reads as the formatted send time, two spaces, a middle dot, two
                        // spaces, then the receipt status.
                        statusView.text = "${activity.formatChatTimestamp(createdAt)}  ·  $statusText"
                        statusView.setTextColor(statusColor)
                }
                hasLoadedMessages.element = true
                // Once any poll has hit a failure the flag stays true for later polls, even if
                // they decode cleanly.
                hasDecryptionFailure.element = hasDecryptionFailure.element || sawDecryptionFailure
                // Failure outranks legacy history, which outranks the default text; only one line
                // is ever shown.
                securityStatus.text = when {
                        hasDecryptionFailure.element -> "⚠  Some messages could not be decrypted"
                        hasLegacyMessages.element -> "🔒  New messages encrypted · older history isn't"
                        else -> "Stored in your Ralmenix conversation"
                }
                // If the activity is finishing or destroyed, no scroll is posted and no next poll
                // is scheduled, so polling ends with this response.
                if (!activity.isFinishing && !activity.isDestroyed) {
                        // Scrolls to the bottom when new items arrived or when nothing has been
                        // rendered yet; posting lets layout of the new views finish first.
                        if (items.isNotEmpty() || !hasRenderedConversationMessage.element) {
                                scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
                        }
                        // A successful response resets the error flag so a later failure can show
                        // its error again.
                        hasShownLoadError.element = false
                        // A numeric nextAfterId means the server has more messages after this
                        // batch.
                        val nextAfterId = response["nextAfterId"]?.toString()?.toLongOrNull()
                        // A refresh asked for while this request was in flight wins and runs
                        // immediately; each branch re-checks that this poll is still current.
                        if (refreshRequestedWhileLoading.element && activity.chatPollRunnable === poll.element) {
                                refreshRequestedWhileLoading.element = false
                                handler.post(poll.element!!)
                        } else if (nextAfterId != null && activity.chatPollRunnable === poll.element) {
                                // maxOf keeps the cursor from moving back: with latestMessageId 50
                                // and nextAfterId 40 it stays 50, then the next page is fetched at
                                // once.
                                latestMessageId.element = maxOf(latestMessageId.element, nextAfterId)
                                handler.post(poll.element!!)
                        } else if (scheduleNext && activity.chatPollRunnable === poll.element) {
                                // Only when there is nothing pending and no further page does an
                                // ordinary poll wait 5 seconds, and only if scheduleNext is set.
                                handler.postDelayed(poll.element!!, 5_000L)
                        }
                }
        }
}
