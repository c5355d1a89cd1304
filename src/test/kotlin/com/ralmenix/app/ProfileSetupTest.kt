/*
 * Walks a new member through profile setup: the city and country step, the live photo, the
 * relationship goal and the final save. newMember registers a member with a verified email and
 * stores the session before launch. Every test depends on it having set member. Results are read
 * from the main activity's draft preferences and from what StubProfiles holds after Save profile.
 */
package com.ralmenix.app

import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubCamera
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.Ui
import android.widget.AutoCompleteTextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileSetupTest : AppTest() {
    /**
     * Set only by newMember, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var member: Member

    /** A new member with a verified email and no profile yet: the app opens on setup. */
    private fun newMember(): Ui {
        member = StubServer.addMember("ada.okafor@gmail.com", "abcd1234", "Ada").apply { emailVerified = true }
        storeSession(member)
        return launch()
    }

    private fun Ui.shows(text: String) = assertTrue(screen(), text in screen())

    private fun Ui.takeLivePhoto() {
        tap("Take live photo")
        assertTrue(StubCamera.answer(activity))
        settle()
    }

    @Test
    fun takesALivePhotoWithTheCamera() {
        val ui = newMember()
        ui.shows("Set up your profile")
        ui.takeLivePhoto()
        ui.shows("Live photo taken.")
        // The captured file is compared by content and must hold exactly the bytes of
        // StubProfiles.jpeg(64).
        assertTrue(ui.main.capturedPhoto!!.readBytes().contentEquals(StubProfiles.jpeg(64)))
    }

    @Test
    fun choosesTheCityWithSuggestionsAndTheCountry() {
        val ui = newMember()
        // Continue starts disabled. With Ac typed, the single suggestion adapter must hold exactly
        // one item, Accra.
        ui.shows("(Continue) (disabled)")
        ui.type("City", "Ac")
        val suggestions = ui.views().filterIsInstance<AutoCompleteTextView>().single().adapter
        assertEquals(listOf("Accra"), (0 until suggestions.count).map { suggestions.getItem(it) })
        ui.select("Ghana")
        ui.shows("<choice: Ghana")
        ui.type("City", "Accra"); ui.tap("Continue")
        ui.shows("What are you looking for?")
        // The country is stored as its code, GH, next to the city in the draft preferences.
        assertEquals("GH", ui.main.draftPreferences.getString("registration_country", null))
        assertEquals("Accra", ui.main.draftPreferences.getString("registration_city", null))
    }

    @Test
    fun savesTheProfileWithItsLivePhotoAndPublishesTheChatKey() {
        val ui = newMember()
        ui.takeLivePhoto()
        ui.type("City", "Lagos"); ui.tap("Continue")
        ui.tap("Marriage"); ui.tap("Save profile")
        val profile = StubProfiles.profileReply(member)
        // The saved profile must be complete, with a pending liveness status and the one chosen
        // goal. The country must read NG even though no country was selected.
        assertEquals(listOf(true, "pending", "Lagos", "NG", listOf("Marriage")),
            listOf(profile["profileComplete"], profile["livenessStatus"], profile["city"], profile["country"], profile["relationshipGoals"]))
        assertEquals(1, StubProfiles.photos(member).size)
        // Exactly one chat key must be stored, and it must equal ChatEncryption.publicKeyForUpload
        // for this app.
        assertEquals(listOf(ChatEncryption.publicKeyForUpload(app)), StubProfiles.chatKeys(member))
        ui.shows("Discover")
    }

    @Test
    fun withoutAPhotoTheSetupIsSkippedAndHomeOpensNextTime() {
        val ui = newMember()
        // No Skip is offered. Without a photo the save still goes through, profileComplete stays
        // false, and a fresh launch opens straight on Discover.
        assertFalse(ui.screen(), "Skip" in ui.screen())
        ui.type("City", "Lagos"); ui.tap("Continue"); ui.tap("Save profile")
        ui.shows("Discover")
        assertFalse(StubProfiles.profileReply(member)["profileComplete"] as Boolean)
        assertTrue(launch().screen().contains("Discover"))
    }

    @Test
    fun aPhotoOverTheLimitIsNotUploaded() {
        val ui = newMember()
        // 10 485 761 bytes is one byte over 10 × 1024 × 1024 = 10 485 760, the smallest size that
        // must be refused.
        ui.main.capturedPhoto = File(app.cacheDir, "big.jpg").apply { writeBytes(ByteArray(10_485_761)) }
        ui.type("City", "Lagos"); ui.tap("Continue"); ui.tap("Save profile")
        ui.shows("Choose a JPEG photo smaller than 10 MB.")
        assertTrue(StubProfiles.photos(member).isEmpty())
    }
}
