/*
 * Sets up two-member chat tests, then checks the core chat flow: opening a chat, end-to-end
 * encrypted text and stickers, polling for new messages, direct-chat requests with coins and read
 * receipts, a key change after a new phone, and blocking of contact details. `ChatAppTest` gives
 * each member a separate "device" by saving and restoring the `ralmenix_chat_security` preferences
 * whenever the test switches members. It also stops the previous activity's chat and activity
 * polling, so only the device in front keeps polling. Every `device` call relaunches
 * `MainActivity` with the chosen member's session. Each test in `ChatTest` must therefore call
 * `device` for a partner before that partner can receive encrypted messages.
 */
package com.ralmenix.app

import android.content.Context
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubChat
import com.ralmenix.stubs.StubCoins
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubSocial
import com.ralmenix.stubs.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Two members chatting, each on a device of their own: a device keeps its member's chat identity across switches. */
abstract class ChatAppTest : AppTest() {
    private val identities = HashMap<String, Map<String, *>>()
    /**
     * The member whose device is on screen, together with its `Ui`. It is null until the first
     * `device` call, so the first call has nothing to save or stop.
     */
    private var current: Pair<String, Ui>? = null
    val ada by lazy { StubProfiles.addApprovedMember("ada.okafor@gmail.com", "Ada") }
    /**
     * Bola is a man looking for women. Ada is created with the defaults of `addApprovedMember`.
     * Both are created lazily on first use, within the test's fresh server.
     */
    val bola by lazy { StubProfiles.addApprovedMember("bola.adeyemi@gmail.com", "Bola", "Man", "Women") }

    /** The app started on [member]'s device with their session stored, as after a sign-in; [newIdentity] is a new phone. */
    fun device(member: Member, newIdentity: Boolean = false): Ui {
        val security = app.getSharedPreferences("ralmenix_chat_security", Context.MODE_PRIVATE)
        // Saves the outgoing member's keys before the preferences are cleared. It also stops that
        // activity's polling so it cannot run alongside the new launch.
        current?.let { (uid, ui) -> identities[uid] = security.all.toMap(); ui.main.stopChatPolling(); ui.main.stopMemberActivityPolling() }
        val edit = security.edit().clear()
        @Suppress("UNCHECKED_CAST")
        if (!newIdentity) identities[member.uid]?.forEach { (k, v) -> if (v is String) edit.putString(k, v) else edit.putStringSet(k, v as Set<String>) }
        edit.commit()
        storeSession(member)
        return launch().also { current = member.uid to it }
    }

    /** Opens the chat with [name] as a member does: their match on the Matches tab. */
    fun Ui.chat(name: String) = apply { tap("Matches"); tap(name) }

    /**
     * Types into the message field and taps Send. Like the other helpers, it returns the `Ui` for
     * chaining.
     */
    fun Ui.send(text: String) = apply { type("Write a message", text); tap("Send") }

    /**
     * Reads the screen once and checks each text against it. The screen text is the failure
     * message, so a failed check shows what was on screen.
     */
    fun Ui.shows(vararg texts: String) = apply { val screen = screen(); texts.forEach { assertTrue(screen, it in screen) } }
}

@RunWith(RobolectricTestRunner::class)
class ChatTest : ChatAppTest() {
    @Test
    fun opensAChatWithThePartnerAndASecureSession() {
        val chidi = StubProfiles.addApprovedMember("chidi.eze@gmail.com", "Chidi", "Man", "Women")
        listOf(chidi, bola).forEach { StubSocial.addMatch(ada.uid, it.uid) }
        device(bola)
        val ui = device(ada).chat("Chidi")
        // Chidi never launched a device, so he has no chat identity, and his chat can't open a
        // secure session.
        ui.shows("Secure chat unavailable", "has not set up secure messaging")
        ui.dialog("OK")
        ui.tap("Back")
        // Leaving a chat returns to the tab it was opened from.
        assertTrue(ui.tab("Matches").isSelected)
        ui.chat("Bola")
        ui.shows("Bola", "<image: Photo of Bola>", "Active now", "Stored in your Ralmenix conversation", "Say hello", "[Write a message: ]", "(Send)")
    }

    @Test
    fun sendsTextAndStickersEncrypted() {
        StubSocial.addMatch(ada.uid, bola.uid)
        device(bola)
        val ui = device(ada).chat("Bola").send("Hello Bola")
        ui.tap("Send a sticker")
        ui.dialog("🌹")
        ui.shows("Hello Bola", "🌹", "·  Sent", "[Write a message: ]")
        assertEquals(listOf("text", "sticker"), StubChat.messages.map { it.kind })
        // The server must store only ciphertext. `text` is null, and neither the words nor the
        // sticker appear in the encrypted payload.
        assertTrue(StubChat.messages.all { it.text == null && "Hello" !in it.ciphertext!! && "🌹" !in it.ciphertext!! })
    }

    @Test
    fun aNewConversationReachesAnOpenChatsTabAndItsChatPollsUntilLeft() {
        val match = StubSocial.addMatch(ada.uid, bola.uid)
        device(ada)
        val ui = device(bola).apply { tap("Chats") }.shows("No conversations yet")
        StubChat.add(match, ada.uid, "text", null, null, "Written before encryption")
        // A minute is enough for the open Chats tab to poll and list the new conversation with its
        // counts.
        ui.advance(60_000)
        ui.shows("1 messages", "1 unread")
        ui.tap("Ada")
        StubChat.add(match, ada.uid, "text", null, null, "A second line")
        // Inside an open chat, new messages arrive within 5 s. Messages added with plain text are
        // marked as sent before encryption.
        ui.advance(5_000)
        ui.shows("Written before encryption", "A second line", "Sent before end-to-end encryption", "older history isn't")
        ui.tap("Back")
        assertTrue(ui.tab("Chats").isSelected)
        val later = StubChat.add(match, ada.uid, "text", null, null, "After leaving")
        ui.advance(20_000)
        // Twenty seconds after leaving the chat, the new message is still undelivered. This shows
        // that the chat stopped polling when it was closed.
        assertNull(later.deliveredAt)
    }

    @Test
    fun aDirectChatIsARequestUntilAcceptedAndItsReceiptsGoFromDeliveredToRead() {
        StubSocial.addMatch(ada.uid, bola.uid, direct = true)
        device(bola)
        device(ada).chat("Bola").send("I liked your profile").shows("Chat request sent", "·  Sent")
        // Sending the first direct message costs `DIRECT_CHAT_COST` coins, taken from the welcome
        // balance.
        assertEquals(StubCoins.WELCOME_COINS - StubCoins.DIRECT_CHAT_COST, StubCoins.balance(ada.uid))
        var ui = device(bola).chat("Ada")
        // Until Bola accepts, the request's content is masked and the text itself is not shown.
        ui.shows("sent you a chat request", "(Accept)", "(Block)", "▒▒▒")
        assertFalse(ui.screen().contains("I liked your profile"))
        // Bola only opened the request, so Ada sees "Delivered". The receipt moves on to "Read"
        // only after Bola accepts.
        device(ada).chat("Bola").shows("·  Delivered")
        ui = device(bola).chat("Ada")
        ui.tap("Accept")
        ui.shows("I liked your profile")
        assertFalse(ui.screen().contains("sent you a chat request"))
        device(ada).chat("Bola").shows("·  Read")
    }

    @Test
    fun aDirectChatWithoutEnoughCoinsOffersRalmenixPlusAndComesBack() {
        StubSocial.addMatch(ada.uid, bola.uid, direct = true)
        device(bola)
        val ui = device(ada).chat("Bola")
        // Leaves Ada with 10 coins, too few for the direct-chat charge. Nothing is stored, and the
        // Ralmenix Plus offer appears instead.
        StubCoins.spend(ada.uid, StubCoins.WELCOME_COINS - 10, "a boost")
        ui.send("Hello Bola").shows("Not enough coins", "subscribe to Ralmenix Plus")
        assertTrue(StubChat.messages.isEmpty())
        ui.dialog("Ralmenix Plus")
        ui.shows("Ralmenix Plus Yearly")
        // Returning from the Plus plans brings back the same chat, not the tab it came from.
        ui.tap("‹")
        ui.shows("Bola", "[Write a message: ]", "(Send)")
    }

    @Test
    fun aChangedKeyIsTrustedWhileMessagesForTheOldKeyStayLocked() {
        StubSocial.addMatch(ada.uid, bola.uid)
        device(bola)
        device(ada).chat("Bola").send("Before your new phone")
        // Bola's new identity cannot read the message Ada encrypted for her old key.
        device(bola, newIdentity = true).chat("Ada").shows("could not be decrypted on this device", "Some messages could not be decrypted")
        val ui = device(ada).chat("Bola").shows("Security key changed")
        // After Ada trusts the new key, her own earlier message still shows. Her new message
        // reaches Bola's new device.
        ui.dialog("Trust new key")
        ui.shows("Before your new phone").send("After your new phone")
        device(bola).chat("Ada").shows("After your new phone")
    }

    @Test
    fun aContactDetailIsNotSentButRecordedAsAViolation() {
        StubSocial.addMatch(ada.uid, bola.uid)
        device(bola)
        // A spelled-out email with "at" and "dot" is still caught as a contact detail. It is not
        // sent, and it is recorded as an "email" violation.
        val ui = device(ada).chat("Bola").send("write to ada.okafor at gmail dot com")
        ui.shows("Message not sent", "emails, phone numbers")
        assertTrue(StubChat.messages.isEmpty())
        assertEquals("email", StubChat.violations.single()["reason"])
    }
}
