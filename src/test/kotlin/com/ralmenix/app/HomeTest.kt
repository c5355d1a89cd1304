/*
 * Tests the signed-in Home shell: the tab bar, drawer and pull-to-refresh, the screen for each
 * photo and account review state, the approval poll, online members, the notification bell with
 * its badges, and presence and location once a member is approved. `member` creates a signed-in
 * member in a given review state, and `review` applies a staff decision on the server.
 * `approvedOnOverview` combines them with a 15-second clock advance, so that the approval reaches
 * the member through the poll and not through a relaunch.
 */
package com.ralmenix.app

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.StubSocial
import com.ralmenix.stubs.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    /** A signed-in member with a complete profile in the given review state. */
    private fun member(liveness: String = "pending", account: String = "pending", email: String = "ada.okafor@gmail.com") =
        signedInMember(email).also { it.profile.putAll(mapOf("livenessStatus" to liveness, "accountStatus" to account)) }

    /**
     * Runs the staff "review" action by email. An empty `account` leaves the account decision
     * unmade.
     */
    private fun review(member: Member, photo: String, account: String = "") =
        StubServer.runStaff("review", mapOf("email" to member.email, "photo" to photo, "account" to account))

    /** A member under review opens the Home tab, where the moderator's approval reaches them through the poll. */
    private fun approvedOnOverview(): Pair<Member, Ui> {
        val member = member()
        val ui = launch()
        ui.tap("Home")
        ui.settle()
        review(member, "approve", "approve")
        // Advancing 15 s lets the approval poll pick up the staff decision.
        ui.advance(15_000)
        return member to ui
    }

    private fun Ui.has(vararg texts: String) = screen().let { screen -> texts.forEach { assertTrue(screen, it in screen) } }

    private fun Ui.tapThenSee(text: String, vararg expected: String) {
        tap(text)
        settle()
        has(*expected)
    }

    @Test
    fun homeHasTabsDrawerAndPullToRefresh() {
        val ada = member()
        val ui = launch()
        ui.has("Home", "Discover", "Chats", "Matches", "Profile", "We’re reviewing your photo")
        assertTrue(ui.find("Discover")!!.isSelected)
        val swipe = ui.views().filterIsInstance<SwipeRefreshLayout>().single()
        assertTrue(swipe.isEnabled)
        assertFalse("☰" in ui.screen())
        ui.tap("Home")
        ui.has("Hi, Ada", "☰", "🔔")
        assertTrue(ui.find("Home")!!.isSelected)
        assertFalse(swipe.isEnabled)
        ui.tap("☰")
        ui.has("People who liked you", "Settings")
        // Clicks the drawer's own "Home" row, which is the last of the same-named views, and the
        // drawer closes.
        ui.views().last { (it as? TextView)?.text == "Home" }.performClick()
        assertFalse("People who liked you" in ui.screen())
        ui.tap("☰")
        ui.tapThenSee("Settings", "Public profile")
        ui.tapThenSee("Profile", "My profile")

        ui.tap("Discover")
        ui.settle()
        review(ada, "reject")
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        ui.settle()
        ui.has("Your photo wasn’t approved", "Update my photos")
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun eachReviewStateHasItsScreen() {
        val ada = member()
        var ui = launch()
        // While the photo is pending, "Check again" only shows a toast. After approval it moves on
        // to the account review screen.
        ui.tapThenSee("Check again")
        assertEquals("Your photo is still being reviewed.", ui.toastText())
        review(ada, "approve")
        ui.tapThenSee("Check again", "Your account is being reviewed")

        // Each new member gets a new email, so the relaunch shows that member's own review state.
        member("verified", "pending", "bola@gmail.com")
        ui = launch()
        ui.has("Your account is being reviewed")
        ui.tap("Home")
        ui.tapThenSee("Discover", "Your account is being reviewed")

        member("rejected", "pending", "chidi@gmail.com")
        ui = launch()
        ui.tapThenSee("Update my photos", "My photos")
        ui.tapThenSee("‹  Back", "Your photo wasn’t approved")
    }

    @Test
    fun moderatorApprovalReachesTheMemberThroughThePoll() {
        val (_, ui) = approvedOnOverview()
        assertEquals("Your profile is approved. Welcome to Ralmenix!", ui.toastText())
        ui.has("Start discovering", "Online now")
        // Once the member is approved, the poll clears its runnable, so it stops rescheduling.
        assertNull(ui.main.approvalRefreshRunnable)
    }

    @Test
    fun aFailingPollShowsItsErrorOnce() {
        member()
        val ui = launch()
        // All sessions are cleared while holding the `StubServer` lock. The next poll then fails
        // as an expired session.
        synchronized(StubServer) { StubServer.sessions.clear() }
        ui.advance(15_000)
        ui.has("Could not check approval status", "Your session expired")
        ui.dialog("OK")
        val requests = StubServer.requestCount
        ui.advance(15_000)
        // Polling goes on after the error: requests keep arriving, but no second dialog appears.
        assertTrue(StubServer.requestCount > requests)
        assertNull(ui.dialog())
    }

    @Test
    fun overviewListsMembersOnlineNow() {
        val (bola, chidi, dayo) = listOf("Bola", "Chidi", "Dayo").map { StubProfiles.addApprovedMember("${it.lowercase()}@gmail.com", it) }
        listOf(bola, chidi).forEach { it.profile["lastActiveAt"] = StubServer.now() }
        // Active 10 minutes ago, so Dayo is not listed as online now.
        dayo.profile["lastActiveAt"] = StubServer.now() - 10 * 60_000
        val (ada, ui) = approvedOnOverview()
        ui.has("Bola", "Chidi", "Online now")
        assertFalse("Dayo" in ui.screen())
        // Once Chidi blocks Ada, starting a chat from his online card fails, and no match is
        // created.
        StubSocial.blocks += chidi.uid to ada.uid
        ui.tapThenSee("Chidi", "Could not start this chat", "You can no longer reach this member.")
        assertTrue(StubSocial.matches.isEmpty())
    }

    @Test
    fun bellShowsNotificationsAndMarksThemRead() {
        val ada = member()
        StubSocial.notify(ada.uid, "like", "New like", "Bola liked you")
        StubSocial.notify(ada.uid, "message", "New message", "Bola sent you a message")
        val ui = launch()
        ui.tap("Home")
        // The bell counts both unread notifications. The message and the like each add one badge,
        // on Chats and on Matches.
        assertEquals(listOf("2", "1", "1"), listOf("🔔", "Chats", "Matches").map { ui.badge(it) })
        ui.tapThenSee("🔔", "• New message", "• New like", "Bola liked you")
        // Notifications are listed newest first, and opening the list marks all of them read.
        assertTrue(ui.screen().indexOf("New message") < ui.screen().indexOf("New like"))
        assertTrue(StubSocial.notifications.all { it.read })
        ui.tapThenSee("‹  Back", "Hi, Ada")
        assertNull(ui.badge("🔔"))
    }

    @Test
    fun approvedMemberSendsPresenceAndSavesTheLocation() {
        val place = Location(LocationManager.GPS_PROVIDER).apply { latitude = 6.45; longitude = 3.39 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place)
        val (ada, ui) = approvedOnOverview()
        assertNotNull(ada.profile["lastActiveAt"])
        val request = shadowOf(ui.main).lastRequestedPermission
        // Once approved, the app asks only for coarse location. Robolectric does not deliver the
        // answer, so the test calls the result handler itself after granting.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        @Suppress("DEPRECATION")
        ui.main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        ui.settle()
        // The last known GPS fix is saved to the profile, and the app records on the device that
        // it saved it automatically.
        assertEquals(mapOf("latitude" to 6.45, "longitude" to 3.39), ada.profile["location"])
        assertTrue(ui.main.draftPreferences.getBoolean("location_auto_saved", false))

        StubSocial.notify(ada.uid, "match", "It’s a match", "You and Bola like each other")
        StubSocial.notify(ada.uid, "message", "New message", "Bola sent you a message")
        // A minute is enough for the notification poll. The newest unseen notification appears as
        // a toast of its title and body, and the badges update.
        ui.advance(60_000)
        assertEquals("It’s a match: You and Bola like each other", ui.toastText())
        assertEquals(listOf("1", "1"), listOf("Chats", "Matches").map { ui.badge(it) })
    }
}
