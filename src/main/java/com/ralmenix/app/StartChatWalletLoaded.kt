/*
 * Success callback for the coin-wallet load that opens the secure chat: when the wallet response
 * arrives, it forwards the chat screen's whole state to openChatStartSecureChat. It never reads
 * the response map; only the arrival of the response matters. The Ref boxes and the mutable sets
 * and maps are shared by reference with the screen's other callbacks. Changes made later to flags
 * such as isRefreshingMessages, or to counters such as latestMessageId, are therefore seen by
 * every holder.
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
 * Fields match openChatStartSecureChat's parameters one for one. Many share a type, such as the
 * Ref.BooleanRef flags, so swapped positions would still compile. Add or reorder them in both
 * places together.
 */
internal class StartChatWalletLoaded(
    private val mainActivity: MainActivity,
    private val chatId: String,
    private val peerUid: Ref.ObjectRef<String?>,
    private val peerPublicKey: Ref.ObjectRef<String?>,
    private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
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
) : Function1<Map<*, *>, Unit> {
    override fun invoke(response: Map<*,*>) {
        // Arguments go in constructor order as references, so openChatStartSecureChat works on the
        // live views and collections rather than on snapshots.
        openChatStartSecureChat(mainActivity,chatId,peerUid,peerPublicKey,secureSession,ownUid,secureSessions,securityStatus,messageInput,send,sticker,shareImage,recordVoice,canSendVoiceMessage,handler,poll,isRefreshingMessages,refreshRequestedWhileLoading,hasLoadedMessages,latestMessageId,presenceView,hasRenderedConversationMessage,messages,hasDecryptionFailure,hasLegacyMessages,scroll,hasShownLoadError,chatRequestStatus,chatRequestRequestedByMe,chatRequestBanner,chatRequestMessage,isSendingMessage,renderedMessageIds,messageStatusViews,messageTimestamps,root,partnerName,partnerPhotoUrl,partnerPresence,returnTab,chatMaxContentWidthPx,allowedStickers)
    }
}
