/*
 * Exercises the Settings screen reached from home's drawer. It covers discovery filters, location
 * scope, notifications, support tickets, email, password, data export, help pages and the
 * account-ending actions. Each test signs the approved member in through settings(), then checks
 * StubSettings, member.profile and the local ralmenix_discovery preferences. endSessions makes
 * server calls fail until storeSession runs again. grantLocation must run before the app reads the
 * location.
 */
package com.ralmenix.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.StubSettings
import com.ralmenix.stubs.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    private val member: Member by lazy { StubProfiles.addApprovedMember("ada.okafor@gmail.com", "Ada") }

    /** Starts the app signed in as the member and opens Settings from home's drawer. */
    private fun settings(): Ui {
        storeSession(member)
        return launch().apply { tap("Home"); tap("☰"); tap("Settings") }
    }

    /** Settings has finished: home is back on its first tab, Discover. */
    private fun atHome(ui: Ui) =
        assertTrue(ui.screen(), ui.views().last { (it as? TextView)?.text == "Discover" }.isSelected && "Public profile" !in ui.screen())

    /**
     * Cleared under StubServer's lock. Until storeSession runs again, the tests expect the app's
     * server calls to fail.
     */
    private fun endSessions() = synchronized(StubServer) { StubServer.sessions.clear() }

    private fun grantLocation() {
        // The fix is 6.4541, 3.3947. The tests expect the profile to store it as 6.45 and 3.39.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 6.4541; longitude = 3.3947 })
    }

    /**
     * Each text is checked on its own, and the whole screen is the failure message.
     */
    private fun screenHas(ui: Ui, vararg texts: String) = texts.forEach { assertTrue(ui.screen(), it in ui.screen()) }

    @Test
    fun editsTheDiscoverySettingsAndSavesThem() {
        val ui = settings()
        // Defaults expected on opening: Men ticked, a minimum age of 18 and a public profile.
        screenHas(ui, "[x] Men", "[Minimum age: 18]", "[x] Public profile")
        ui.tap("Women"); ui.type("Minimum age", "25"); ui.type("Maximum age", "40"); ui.type("Distance in miles", "30")
        ui.tap("Only members with photos"); ui.tap("Browse invisibly")
        // The language entry only shows a notice, which the test dismisses with OK.
        ui.tap("Language · English")
        screenHas(ui, "English is currently the available app language.")
        ui.dialog("OK"); ui.settle()
        grantLocation()
        ui.tap("Location"); ui.dialog("Update my approximate location"); ui.settle()
        // Updating the approximate location writes it to the profile at once, before Save is
        // tapped.
        assertEquals(mapOf("latitude" to 6.45, "longitude" to 3.39), member.profile["location"])
        ui.tap("Location"); ui.dialog("Same state · Lagos, NG")
        ui.tap("Save"); ui.settle()
        assertEquals("Settings saved.", ui.toastText())
        atHome(ui)
        val saved = StubSettings.preferences(member)
        // Expected values: Women, ages 25 to 40, 30 miles, same_state, the two ticked switches
        // true, and publicProfile still true from its default.
        assertEquals(listOf("Women", 25, 40, 30, "same_state", true, true, true),
            listOf("showMe", "minAge", "maxAge", "distanceMiles", "location", "photosOnly", "browseInvisibly", "publicProfile").map(saved::get))
        // A local copy is also kept. discovery_location_ready must be true because a location was
        // stored earlier in this test.
        val local = app.getSharedPreferences("ralmenix_discovery", 0)
        assertEquals("same_state", local.getString("discovery_location", null))
        assertEquals(25, local.getInt("discovery_min_age", 0))
        assertTrue(local.getBoolean("discovery_location_ready", false))
    }

    @Test
    fun saveAsksForTheLocationFirstWhenTheScopeChanged() {
        val ui = settings()
        // The member dismisses the location prompt that home showed on opening.
        shadowOf(ui.main).receiveResult(shadowOf(ui.main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Same local area replaces the stored any, and Save must first ask for coarse location
        // permission.
        ui.tap("Location"); ui.dialog("Same local area")
        ui.tap("Save"); ui.settle()
        val request = shadowOf(ui.main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // While the permission request is unanswered, the server still holds any.
        assertEquals("any", StubSettings.preferences(member)["location"])
        // A denial brings up Distance filter unavailable. After OK, same_lga is still saved and
        // home is shown.
        ui.main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ui.settle()
        screenHas(ui, "Distance filter unavailable")
        ui.dialog("OK"); ui.settle()
        assertEquals("same_lga", StubSettings.preferences(member)["location"])
        atHome(ui)
        grantLocation()
        ui.tap("Home"); ui.tap("☰"); ui.tap("Settings")
        ui.tap("Location"); ui.dialog("Same local area")
        ui.tap("Save"); ui.settle()
        // With permission and a fix in place, the same change stores the location rounded to two
        // places.
        assertEquals(mapOf("latitude" to 6.45, "longitude" to 3.39), member.profile["location"])
        atHome(ui)
    }

    @Test
    fun aFailedLoadOffersRetryAndARefusedSaveSaysWhy() {
        val ui = settings()
        endSessions()
        // The failure is expected only after Help and Back, so the load on returning is the one
        // that meets the cleared sessions.
        ui.tap("Help"); ui.tap("Back"); ui.settle()
        screenHas(ui, "Settings unavailable", "Your session expired")
        storeSession(member)
        ui.tap("Retry"); ui.settle()
        // A minimum of 50 above a maximum of 30 must be refused. The stored minimum stays 18 and
        // the form stays open.
        ui.type("Minimum age", "50"); ui.type("Maximum age", "30")
        ui.tap("Save"); ui.settle()
        screenHas(ui, "Could not save settings", "Choose an age range between 18 and 99.", "Public profile")
        assertEquals(18, StubSettings.preferences(member)["minAge"])
    }

    @Test
    fun notificationPreferencesSupportAndDone() {
        val ui = settings()
        ui.tap("Notification preferences"); ui.settle()
        screenHas(ui, "[x] Likes")
        ui.dialog("Likes"); ui.dialog("Save"); ui.settle()
        assertEquals("Notification preferences saved.", ui.toastText())
        // Only likes turns false; matches, messages and news stay true.
        assertEquals(mapOf("matches" to true, "messages" to true, "likes" to false, "news" to true), StubSettings.notificationPreferences(member))
        ui.tap("Support"); ui.settle()
        screenHas(ui, "No support messages yet.")
        ui.tap("Back"); ui.settle()
        ui.tap("Done")
        atHome(ui)
    }

    @Test
    fun emailPasswordAndDataExport() {
        val ui = settings()
        ui.tap("Email address")
        screenHas(ui, "ada.okafor@gmail.com", "cannot be changed in the app")
        ui.dialog("WhatsApp"); ui.settle()
        val whatsapp = shadowOf(ui.main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "wa.me", whatsapp.action to whatsapp.data?.host)
        ui.tap("Export my data"); ui.settle()
        val link = shadowOf(ui.main).nextStartedActivity.data.toString()
        // The export link's last path segment names a file in StubServer.files, whose text must
        // contain the member's email.
        assertTrue(String(StubServer.files.getValue(link.substringAfterLast("/"))).contains("\"email\":\"ada.okafor@gmail.com\""))
        ui.tap("Password"); ui.dialog("Send code"); ui.settle()
        screenHas(ui, "Reset your password")
        // Sending the code must leave a mail with this subject last in StubServer.outbox.
        assertEquals("Reset your Ralmenix password", StubServer.outbox.last().subject)
    }

    @Test
    fun deactivationDeletionAndSignOutEndTheSession() {
        var ui = settings()
        // Deactivation returns to the welcome screen and marks the account deactivated. settings()
        // then signs the same member in again.
        ui.tap("Deactivate account"); ui.dialog("Deactivate"); ui.settle()
        screenHas(ui, "Sign up with email")
        assertEquals("deactivated", member.profile["accountStatus"])
        ui = settings()
        // Deletion without a session must fail. After OK and storeSession, the same request must
        // succeed, mark deletion_requested and leave no server session.
        endSessions()
        ui.tap("Delete account"); ui.dialog("Delete"); ui.settle()
        screenHas(ui, "Could not request account deletion")
        ui.dialog("OK"); ui.settle()
        storeSession(member)
        ui.tap("Delete account"); ui.dialog("Delete"); ui.settle()
        screenHas(ui, "Sign up with email")
        assertEquals("deletion_requested", member.profile["accountStatus"])
        assertTrue(StubServer.sessions.isEmpty())
        ui = settings()
        // Signing out must end the server session as well as return to the welcome screen.
        ui.tap("Sign out"); ui.settle()
        screenHas(ui, "Sign up with email")
        assertTrue(StubServer.sessions.isEmpty())
    }

    @Test
    fun helpShowsThePoliciesAndGoesBack() {
        val ui = settings()
        ui.tap("Help")
        ui.tap("Terms of Service & Privacy")
        // Each policy dialog is checked by one phrase from its text. Back must return to the
        // Settings list, shown by Notification preferences.
        screenHas(ui, "adults seeking meaningful relationships")
        ui.dialog("OK"); ui.settle()
        ui.tap("Code of Conduct")
        screenHas(ui, "Treat every member with respect")
        ui.dialog("OK"); ui.settle()
        ui.tap("Back"); ui.settle()
        screenHas(ui, "Notification preferences")
    }

    @Test
    fun supportRefusesABlankMessageThenSendsListsAndReplies() {
        val ui = settings()
        ui.tap("Support"); ui.settle()
        // A message of only spaces is expected to count as blank.
        ui.type("Subject", "Photo review"); ui.type("Your message", "   "); ui.tap("Send")
        screenHas(ui, "Message required")
        ui.dialog("OK"); ui.settle()
        ui.type("Your message", "How long does review take?"); ui.tap("Send"); ui.settle()
        screenHas(ui, "Message sent")
        ui.dialog("OK"); ui.settle()
        screenHas(ui, "Photo review", "Status: open")
        // The staff answer is added on the server. The test then leaves Support and opens it again
        // before viewing the conversation.
        StubServer.runStaff("answerTicket", mapOf("ticketId" to StubSettings.tickets.single()["id"], "message" to "Usually within a day."))
        ui.tap("Back"); ui.settle(); ui.tap("Support"); ui.settle()
        ui.tap("View conversation")
        screenHas(ui, "How long does review take?", "Ralmenix support", "Usually within a day.")
        ui.type("Reply", "Thank you!"); ui.tap("Send reply"); ui.settle()
        screenHas(ui, "Status: open")
        // The ticket then holds three messages: the question, the staff answer and the reply.
        assertEquals(3, (StubSettings.tickets.single()["messages"] as List<*>).size)
    }
}
