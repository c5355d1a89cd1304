/*
 * Covers the My profile screen and the profile editor for one approved member. Each test opens
 * them, changes fields through the dialogs, and checks both the screen text and the values written
 * to member.profile. Failures are forced by clearing StubServer.sessions under the StubServer
 * lock, after which a load or update error is expected. Photo picking answers the activity's
 * pending start-for-result request with a file URI, so the tap that opens the picker must come
 * before pickPhoto.
 */
package com.ralmenix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.Ui
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileEditorTest : AppTest() {
    /**
     * Added to StubProfiles on first use, which openMyProfile triggers through storeSession.
     */
    private val member: Member by lazy { StubProfiles.addApprovedMember("ada.okafor@gmail.com", "Ada") }

    /** Starts the app signed in as the member and opens the Profile tab. */
    private fun openMyProfile(): Ui {
        storeSession(member)
        return launch().apply { tap("Profile") }
    }

    private fun openEditor(): Ui = openMyProfile().also { it.tap("Edit profile"); it.settle() }

    private fun Ui.has(text: String) = assertTrue(screen(), text in screen())

    private fun Ui.pick(text: String) { tap(text); settle() }

    /**
     * settle runs once, after the last option, not after each one, so several choices can be made
     * in one dialog.
     */
    private fun Ui.choose(vararg options: String) { options.forEach { dialog(it) }; settle() }

    private fun Ui.pickPhoto(bytes: ByteArray = StubProfiles.jpeg()) {
        // The file name is fixed, so a second pick in the same test overwrites the first file's
        // bytes.
        val file = File(app.cacheDir, "picked.jpg").apply { writeBytes(bytes) }
        // nextStartedActivityForResult takes the pending request. With none pending it is null and
        // request.intent throws.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    /**
     * Both casts throw if details or qa is missing or holds another type.
     */
    private fun details() = member.profile["details"] as Map<*, *>

    private fun questions() = (member.profile["qa"] as List<*>).map { (it as Map<*, *>)["question"] }

    @Test
    fun myProfileShowsTheMemberOpensTheEditorAndShowsAFailure() {
        member.profile["aboutMe"] = "I love jazz."
        val ui = openMyProfile()
        // aboutMe alone raises completion from the editor's starting 5% to the 10% expected here.
        listOf("Ada, ${StubProfiles.age(member)}", "Lagos, NG", "Profile 10% complete", "I love jazz.", "Ralmenix Plus plans").forEach { ui.has(it) }
        ui.pick("Edit profile")
        ui.has("Profile details · 10% complete")
        ui.pick("Back to profile")
        ui.has("My profile")
        // With the sessions cleared, Refresh must fail and show both error texts while the My
        // profile screen stays in place.
        synchronized(StubServer) { StubServer.sessions.clear() }
        ui.pick("Refresh")
        ui.has("Could not load profile")
        ui.has("Your session expired. Sign in again.")
        ui.has("My profile")
    }

    @Test
    fun editorSavesEachChoiceAndTheCompletionFollows() {
        val ui = openEditor()
        // Completion goes from 5% to 10% after the marital status, then reads 21% once zodiac and
        // profession are added.
        ui.has("Profile details · 5% complete")
        ui.pick("Marital Status")
        ui.choose("Divorced")
        assertEquals("Divorced", member.profile["maritalStatus"])
        listOf("Divorced", "Saved", "10% complete").forEach { ui.has(it) }
        ui.pick("Zodiac")
        ui.choose("Leo")
        // Zodiac is stored inside the details map, unlike maritalStatus and profession, which sit
        // at the top level of the profile.
        assertEquals("Leo", details()["zodiac"])
        ui.pick("Profession")
        ui.type("Profession", "Engineer")
        ui.choose("Save")
        assertEquals("Engineer", member.profile["profession"])
        ui.has("21% complete")
        ui.pick("Back to profile")
        ui.has("Profile 21% complete")
        ui.has("Zodiac: Leo")
        ui.pick("Discover people")
        assertTrue(ui.tab("Discover").isSelected)
    }

    @Test
    fun multiChoiceTogglesChildrenPreferNotToSayIsStoredEmptyAndAFailedSaveIsShown() {
        val ui = openEditor()
        ui.pick("Interests")
        // Music is chosen twice, which turns it off again, so only Travel is stored. This is
        // checked before Done closes the dialog.
        ui.choose("Music", "Travel", "Music")
        assertEquals(listOf("Travel"), details()["interests"])
        ui.choose("Done")
        ui.has("Travel")
        ui.pick("Children")
        ui.choose("Yes")
        assertEquals("Yes", member.profile["children"])
        ui.pick("Children")
        ui.choose("Prefer not to say")
        // Prefer not to say is stored as an empty string, and the row then reads Children, Add
        // again.
        assertEquals("", member.profile["children"])
        assertTrue(ui.find("Children, Add") != null)
        // Without a session the Drinks choice cannot be saved, and the update error is expected on
        // screen.
        synchronized(StubServer) { StubServer.sessions.clear() }
        ui.pick("Drinks")
        ui.choose("Never")
        ui.has("Could not update profile")
    }

    @Test
    fun aboutMeSavesAfterTypingStopsAndAQuestionIsAnswered() {
        val ui = openEditor()
        // Completion follows the typing at once, but the save waits: nothing is stored at 300 ms,
        // and the text is stored once 1000 ms have passed in all.
        ui.type("What do you want people to know?", "I love jazz.")
        ui.has("10% complete")
        ui.advance(300)
        assertNull(member.profile["aboutMe"])
        ui.advance(700)
        assertEquals("I love jazz.", member.profile["aboutMe"])
        ui.pick("Add a profile question")
        ui.dialog("The way to my heart is…")
        ui.type("Your answer", "Good food")
        ui.choose("Save")
        assertEquals(listOf(mapOf("question" to "The way to my heart is…", "answer" to "Good food")), member.profile["qa"])
        ui.has("The way to my heart is…")
    }

    @Test
    fun removingAQuestionShiftsTheOthers() {
        // Three questions are seeded directly so that removing the first can be checked against
        // both the screen order and the stored list.
        member.profile["qa"] = listOf("A", "B", "C").map { mapOf("question" to "Question $it", "answer" to "Answer $it") }
        val ui = openEditor()
        ui.hold("Question A")
        ui.choose("Remove")
        val screen = ui.screen()
        assertFalse(screen, "Question A" in screen)
        assertTrue(screen, screen.indexOf("Question B") in 0 until screen.indexOf("Question C"))
        assertEquals(listOf("Question B", "Question C"), questions())
    }

    @Test
    fun photosAreAddedRemovedAndThePrimaryReplaced() {
        val ui = openEditor()
        // The approved member starts with one photo. Its id is kept to show later that a new
        // primary photo replaces it.
        val primary = StubProfiles.photos(member)[0]["id"]
        ui.pick("+  My Photos")
        ui.pick("Add photo")
        ui.pickPhoto()
        assertEquals(2, StubProfiles.photos(member).size)
        ui.pick("Photo 2")
        ui.choose("Remove")
        assertEquals(listOf(primary), StubProfiles.photos(member).map { it["id"] })
        assertEquals("Photo removed.", ui.toastText())
        // Set to pending first so that replacing the primary photo can be seen to turn it into
        // verified.
        member.profile["livenessStatus"] = "pending"
        ui.pick("Primary photo")
        ui.choose("Choose photo")
        ui.pickPhoto()
        assertNotEquals(primary, StubProfiles.photos(member).single()["id"])
        assertEquals("verified", member.profile["livenessStatus"])
        ui.pick("‹  Back")
        ui.has("Edit Profile")
    }

    @Test
    fun aGalleryTakesOnlyJpegsAndAtMostSixPhotos() {
        // Four added photos plus the first make five. Bytes that are not a JPEG are refused, and
        // one valid JPEG then reaches six, after which Add photo must be gone.
        repeat(4) { StubProfiles.addPhoto(member, StubProfiles.jpeg()) }
        val ui = openEditor()
        ui.pick("+  My Photos")
        ui.pick("Add photo")
        ui.pickPhoto("not a photo".toByteArray())
        ui.has("Could not submit this photo")
        ui.choose("OK")
        ui.pick("Add photo")
        ui.pickPhoto()
        ui.has("Photo 6")
        assertFalse(ui.screen(), "Add photo" in ui.screen())
    }
}
