/*
 * Tests the chat extras that go beyond plain text between Ada and Bola, whom every test matches
 * first: picked photos, voice notes, deleting and unsending, safety reports, deleting whole
 * conversations, blocking, and the contact-sharing timer. Each test switches between the two
 * members' devices with `device`, which keeps each member's chat identity, so a message sent on
 * one device can be read on the other. Results are checked on screen, in toasts, and in the stored
 * `StubChat` and `StubSocial` records, which should hold only what the app actually sent.
 */
package com.ralmenix.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import com.ralmenix.stubs.StubChat
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.StubSocial
import com.ralmenix.stubs.Ui
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class ChatExtrasTest : ChatAppTest() {
    /**
     * Set before each test by `matchAdaAndBola`. Tests that seed messages straight into `StubChat`
     * use it without going through a device.
     */
    private lateinit var match: StubSocial.Match

    @Before
    fun matchAdaAndBola() { match = StubSocial.addMatch(ada.uid, bola.uid) }

    /**
     * Opens the chat's options menu and picks `item` from the dialog that appears. It returns the
     * same `Ui` so that calls can be chained.
     */
    private fun Ui.menu(item: String) = apply { tap("Chat options"); dialog(item) }

    @Test
    fun sendsAPickedImageThePartnerSees() {
        // Launching Bola's device first gives her a chat identity, so Ada's chat has a secure
        // session to encrypt for.
        device(bola)
        val ui = device(ada).chat("Bola")
        ui.tap("Send a photo")
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(StubProfiles.jpeg(64)) }
        // Answers the picker activity that "Send a photo" started. The result returns the cached
        // file's Uri, as a gallery pick would.
        shadowOf(ui.activity).receiveResult(shadowOf(ui.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The upload is not finished when the result returns. The loop waits in 100 ms steps, up
        // to 2 s in all, stopping once a message is stored.
        repeat(20) { if (StubChat.messages.isEmpty()) ui.advance(100) }
        assertEquals("image", StubChat.messages.single().kind)
        device(bola).chat("Ada").shows("<image: Photo>")
    }

    @Test
    fun recordsAVoiceMessageThePartnerPlays() {
        // Recording needs this permission to be granted before "Record a voice message" is tapped.
        shadowOf(app as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        device(bola)
        val ui = device(ada).chat("Bola")
        ui.tap("Record a voice message")
        ui.tap("Stop recording")
        ui.dialog("Discard")
        // Both Discard and Send must clear the pending recording file, so a later recording starts
        // from nothing.
        assertNull(ui.main.pendingVoiceMessageFile)
        ui.tap("Record a voice message")
        ui.tap("Stop recording")
        ui.dialog("Send")
        assertNull(ui.main.pendingVoiceMessageFile)
        assertEquals("voice", StubChat.messages.single().kind)
        val partner = device(bola).chat("Ada")
        var player: MediaPlayer? = null
        // Captures the player that the partner's tap creates, so the test can check that playback
        // actually started.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        partner.tap("Voice message")
        assertTrue(player!!.isPlaying)
    }

    @Test
    fun deletingHidesAMessageForOneselfWhileUnsendingRemovesItForBoth() {
        device(bola)
        val ui = device(ada).chat("Bola").send("Keep this, Bola").send("Oops, wrong chat")
        ui.hold("Keep this, Bola")
        ui.dialog("Delete for me")
        assertEquals("Message deleted.", ui.toastText())
        ui.hold("Oops, wrong chat")
        ui.dialog("Unsend for everyone")
        assertEquals("Message unsent.", ui.toastText())
        // Both Ada's current screen and a fresh launch of her device must show neither message.
        // Deleting for oneself has to last across restarts, not just hide a view.
        listOf(ui, device(ada).chat("Bola")).forEach { assertFalse(it.screen(), "Keep this" in it.screen() || "Oops" in it.screen()) }
        // Bola still sees the message Ada deleted only for herself, but not the one she unsent.
        val partner = device(bola).chat("Ada").shows("Keep this, Bola")
        assertFalse("Oops" in partner.screen())
    }

    @Test
    fun reportsWithTheDecryptedConversationAsEvidence() {
        device(bola)
        val ui = device(ada).chat("Bola").menu("Report").apply { dialog("Fake profile") }
        ui.shows("No messages to attach")
        ui.dialog("Report without chat")
        ui.send("Please send me money first")
        device(bola).chat("Ada").menu("Report").dialog("Scam or asking for money")
        assertEquals("Your report was sent to the Ralmenix Safety team.", ui.toastText())
        // The reports are stored in the order they were made: first Ada's empty report against
        // Bola, then Bola's scam report against Ada.
        val (empty, scam) = StubChat.reports
        assertEquals(listOf(bola.uid, null), listOf(empty["reported"], empty["evidence"]))
        assertEquals(ada.uid, scam["reported"])
        // The evidence holds the decrypted text of the conversation, not the ciphertext.
        assertEquals("Please send me money first", (scam["evidence"] as List<*>).map { (it as Map<*, *>)["text"] }.single())
    }

    @Test
    fun aConversationOverTheEvidenceLimitIsNotReported() {
        // Seeds one message more than `EVIDENCE_LIMIT` before any device starts. This makes the
        // report refuse to share the conversation, and nothing is stored.
        repeat(StubChat.EVIDENCE_LIMIT + 1) { StubChat.add(match, ada.uid, "text", null, null, "Message $it") }
        device(ada)
        device(bola).chat("Ada").menu("Report").apply { dialog("Harassment or hate") }
            .shows("Conversation was not shared", "more than ${StubChat.EVIDENCE_LIMIT} messages")
        assertTrue(StubChat.reports.isEmpty())
    }

    @Test
    fun blocksAndDeletesConversations() {
        device(bola)
        val ui = device(ada).chat("Bola").send("Hello Bola").menu("Delete this conversation").apply { dialog("Delete") }
        assertEquals("Conversation deleted.", ui.toastText())
        // Deleting a conversation only adds the deleter's uid to each message's `deletedFor`. The
        // message itself stays, and Bola still sees it until she deletes hers.
        assertEquals(setOf(ada.uid), StubChat.messages.single().deletedFor)
        device(bola).chat("Ada").shows("Hello Bola").menu("Delete all conversations").dialog("Delete all")
        assertTrue(StubChat.messages.single().deletedFor.contains(bola.uid))
        device(ada).chat("Bola").menu("Block").dialog("Block")
        assertTrue(StubSocial.blocked(ada.uid, bola.uid))
    }

    @Test
    fun contactSharingOpensAfterNinetyDaysOfChattingByBoth() {
        // Freezes the server clock so the test controls how many days have passed since both
        // members wrote.
        val start = StubServer.now()
        StubServer.clock = { start }
        device(bola)
        // Before both members have written, the menu only explains the rule. Ada then sends the
        // first of the two messages needed.
        device(ada).chat("Bola").menu("Contact sharing").shows("You both need to send at least one message")
            .apply { dialog("OK") }.send("Hello Bola")
        val ui = device(bola).chat("Ada").send("Hello Ada")
        // 86,400,000 ms is one day. At day 80 of 90, the dialog must report 90 − 80 = 10 days
        // remaining.
        StubServer.clock = { start + 80 * 86_400_000L }
        ui.menu("Contact sharing").shows("Contact sharing locked", "10 day(s) remaining.")
        ui.dialog("OK")
        StubServer.clock = { start + 90 * 86_400_000L }
        ui.menu("Contact sharing").dialog("Request")
        assertEquals("Contact-sharing request sent.", ui.toastText())
        // Once Ada accepts Bola's request, both members' emails are shown to each other.
        device(ada).chat("Bola").menu("Contact sharing").apply { dialog("Accept both emails") }
            .shows("Contact exchange approved", "Bola: bola.adeyemi@gmail.com", "You: ada.okafor@gmail.com")
    }
}
