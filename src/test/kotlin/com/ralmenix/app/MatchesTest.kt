/*
 * Drives the Matches, People who liked you and Chats screens in a Robolectric sandbox. Each test
 * seeds matches, likes and messages through the stub services, opens a tab through home, and then
 * checks the rendered text. It also checks what StubSocial holds afterwards. Members come from man
 * and from the lazily created ada. Seeding normally happens before home is called; the one
 * exception is a message added later to show that an open list picks it up.
 */
package com.ralmenix.app

import com.ralmenix.stubs.StubDiscovery
import com.ralmenix.stubs.StubChat
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.StubSocial
import com.ralmenix.stubs.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchesTest : AppTest() {
    /**
     * Created on first use inside a test rather than when the class is built, and JUnit builds a
     * fresh instance for each test method.
     */
    private val ada by lazy { signedInMember() }

    /**
     * The address is built from the lowercased name, so two calls with the same name give the same
     * address.
     */
    private fun man(name: String) = StubProfiles.addApprovedMember("${name.lowercase()}@gmail.com", name, "Man", "Women")

    /** Home, then [tab] (or the drawer's entry of that name). */
    private fun home(tab: String): Ui = launch().apply {
        // Only this one name goes through Home and ☰ before the final tap; any other tab name is
        // tapped directly.
        if (tab == "People who liked you") listOf("Home", "☰").forEach(::tap)
        tap(tab)
    }

    @Test
    fun theMatchesTabListsActiveAndInactiveMatchesAndTheLikes() {
        val ben = man("Ben")
        StubSocial.addMatch(ada.uid, ben.uid)
        // Chidi's match is back-dated one millisecond past INACTIVE_AFTER_MS, so it must land in
        // the group headed Inactive for 7+ days.
        StubSocial.addMatch(ada.uid, man("Chidi").uid).lastActivityAt = StubServer.now() - StubDiscovery.INACTIVE_AFTER_MS - 1
        StubDiscovery.like(man("Dayo"), ada)
        val ui = home("Matches")
        val screen = ui.screen()
        // Each label's first index must be at least 0 and below the next label's. A missing label
        // gives -1 and fails the check, so both presence and order are tested.
        assertTrue(screen, listOf("Active", "Ben", "Inactive for 7+ days", "Chidi", "People who liked you", "Dayo").zipWithNext().all { (a, b) -> screen.indexOf(a) in 0 until screen.indexOf(b) })
        ui.hold("Ben")
        ui.dialog("Unmatch")
        assertFalse(ui.screen(), "Ben" in ui.screen())
        // Unmatching must delete the stored match, not just hide the row.
        assertNull(StubSocial.matchBetween(ada.uid, ben.uid))
    }

    @Test
    fun aLikeBackMakesAMatchAndLikesPastTheFirstStayLocked() {
        // Likes arrive in the order Ben, Chidi, Dayo. The checks below expect Chidi to be the like
        // that can be returned, with one other like locked and Dayo not named until Chidi is
        // handled.
        val likers = listOf("Ben", "Chidi", "Dayo").map(::man)
        likers.forEach { StubDiscovery.like(it, ada) }
        val ui = home("People who liked you")
        assertTrue(ui.screen(), "Like back to connect" in ui.screen() && "Someone liked you" in ui.screen() && "(Unlock)" in ui.screen())
        assertFalse(ui.screen(), "Dayo" in ui.screen())
        ui.tap("Like back")
        assertTrue(ui.screen(), "You and Chidi liked each other." in ui.screen())
        assertTrue(StubSocial.matchBetween(ada.uid, likers[1].uid) != null)
        ui.dialog("Later")
        assertTrue(ui.screen(), "Dayo" in ui.screen() && "Chidi" !in ui.screen() && "Someone liked you" !in ui.screen())
    }

    @Test
    fun theChatsTabListsConversationsNewestFirstAndSearchesByName() {
        val now = StubServer.now()
        // ben and chidi hold the Match objects. Dayo's match gets no messages and so must stay off
        // the Chats list.
        val (ben, chidi) = listOf("Ben", "Chidi").map { StubSocial.addMatch(ada.uid, man(it).uid) }
        StubSocial.addMatch(ada.uid, man("Dayo").uid)
        // The clock is moved back by minutesAgo × 60 000 ms before each message is added, and it
        // is left at that value afterwards.
        fun say(match: StubSocial.Match, from: String, minutesAgo: Long): StubChat.Message {
            StubServer.clock = { now - minutesAgo * 60_000 }
            return StubChat.add(match, from, "text", null, null, "Hello")
        }
        // Ben's two-hour-old message is marked read. That leaves Chidi's two messages, 2 and 1
        // minutes old, as the only unread ones, hence the badge of 2 and Chidi above Ben.
        say(ben, ben.b, 120).readAt = now
        say(ben, ada.uid, 60)
        say(chidi, chidi.b, 2)
        say(chidi, chidi.b, 1)
        val ui = home("Chats")
        assertTrue(ui.screen(), ui.screen().indexOf("Chidi") in 0 until ui.screen().indexOf("Ben") && "2 messages · " in ui.screen() && " · 2 unread" in ui.screen())
        assertFalse(ui.screen(), "Dayo" in ui.screen())
        assertEquals("2", ui.badge("Chats"))
        ui.type("Search by name", "be")
        assertTrue(ui.screen(), "Ben" in ui.screen() && "Chidi" !in ui.screen())
        // This message is added while the list is open. The checks after advance(60_000) expect
        // Ben's count to read 3, the badge to read 3, and the be filter to still hide Chidi.
        say(ben, ben.b, 0)
        ui.advance(60_000)
        assertTrue(ui.screen(), "3 messages · " in ui.screen() && "Chidi" !in ui.screen())
        assertEquals("3", ui.badge("Chats"))
        ui.type("Search by name", "zz")
        assertTrue(ui.screen(), "No chats found" in ui.screen())
    }

    @Test
    fun withNoMatchesLikesOrMessagesEachListSaysSo() {
        StubSocial.addMatch(ada.uid, man("Ben").uid)
        val ui = home("Chats")
        assertTrue(ui.screen(), "No conversations yet" in ui.screen())
        // With every stored match cleared, both empty-state texts are expected once Matches is
        // tapped.
        StubSocial.matches.clear()
        ui.tap("Matches")
        assertTrue(ui.screen(), "No mutual matches yet" in ui.screen() && "No new likes yet" in ui.screen())
    }
}
