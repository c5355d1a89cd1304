/*
 * Robolectric tests that drive the app's screens by their visible text through the Ui helper,
 * against a stub server and a stub for Google sign-in. They cover sign-up with and without the
 * profile questions, each step's input rules, email verification with mailed codes, password
 * sign-in and reset, Google sign-in, and stored sessions. The helpers build the shared paths:
 * signUpToGender reaches the step after gender, createAccount finishes sign-up, and
 * existingMemberAtPassword starts at the password step. settle is called after steps that reach
 * the server, and only then does a test check the screen, the outbox or the server's members.
 */
package com.ralmenix.app

import com.ralmenix.stubs.StubGoogleAccounts
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountsTest : AppTest() {
    private val email = "ada.okafor@gmail.com"

    /**
     * The screen's text is the failure message, so a failed check shows what was displayed.
     */
    private fun Ui.shows(text: String) = assertTrue(screen(), text in screen())

    /**
     * Enters the email and first name, picks 1994-05-20 as the birth date (the month is passed as
     * 5 and stored as 05), then chooses Woman and Men.
     */
    private fun Ui.signUpToGender(): Ui = apply {
        tap("Sign up with email"); type("Email address", email); tap("Continue")
        type("First name", "Ada"); tap("Continue")
        tap("Choose your birth date"); date(1994, 5, 20); dialog("OK"); tap("Continue")
        tap("Woman"); tap("Men")
    }

    /**
     * The default password has eight characters, the length the rule checked at 457 accepts.
     */
    private fun Ui.createAccount(password: String = "abcd1234") {
        type("Password", password); type("Confirm password", password); tap("Create account"); settle()
    }

    /** A verified member without a profile, who has entered the address on the sign-in screen. */
    private fun existingMemberAtPassword(): Ui {
        // The member is marked verified so that signing in leads past verification.
        StubServer.addMember(email, "abcd1234", "Ada").emailVerified = true
        return launch().apply { tap("Sign in"); type("Email address", email); tap("Continue") }
    }

    /**
     * Takes the first four-digit run in the newest mail. The !! fails the test when the mail has
     * no code.
     */
    private fun lastCode() = Regex("\\d{4}").find(StubServer.outbox.last().body)!!.value

    @Test
    fun signsUpWithEveryProfileQuestion() {
        val ui = launch().signUpToGender()
        ui.tap("Continue"); ui.tap("Bachelor's degree"); ui.tap("Continue")
        ui.type("Feet", "5"); ui.type("Inches", "7"); ui.tap("Continue")
        ui.tap("Marriage"); ui.tap("Companionship"); ui.tap("Continue")
        ui.createAccount()
        ui.shows("Enter the 4-digit code we sent to $email.")
        val profile = StubServer.memberByEmail(email)!!.profile
        // Expected values and profile keys are paired by position, and the heights are stored as
        // the Ints 5 and 7.
        assertEquals(listOf("Ada", "1994-05-20", "Woman", "Men", "Bachelor's degree", 5, 7, listOf("Marriage", "Companionship")),
            listOf("name", "birthDate", "gender", "interestedIn", "education", "heightFeet", "heightInches", "relationshipGoals").map { profile[it] })
        assertEquals("Bachelor's degree", ui.main.draftPreferences.getString("registration_education", null))
    }

    @Test
    fun signsUpWithoutTheProfileQuestions() {
        val ui = launch().signUpToGender()
        ui.tap("Skip the profile questions")
        ui.createAccount()
        ui.shows("Verify your email")
        val profile = StubServer.memberByEmail(email)!!.profile
        assertEquals("Men", profile["interestedIn"])
        // Skipped questions leave no education key in the stored profile.
        assertFalse("education" in profile)
    }

    @Test
    fun eachSignUpStepRejectsWhatItCannotTake() {
        val ui = launch()
        ui.tap("Sign up with email"); ui.type("Email address", "ada@yahoo.com"); ui.tap("Continue")
        assertEquals("Enter a valid @gmail.com address to continue.", ui.toastText())
        ui.type("Email address", email); ui.tap("Continue")
        // A one-character name shows the hint and disables Continue.
        ui.type("First name", "A")
        ui.shows("Use at least 2 characters."); ui.shows("(Continue) (disabled)")
        ui.type("First name", "Ada"); ui.tap("Continue")
        // A birth date in 2015 is under 18 and is refused.
        ui.tap("Choose your birth date"); ui.date(2015, 1, 1); ui.dialog("OK"); ui.tap("Continue")
        assertEquals("You must be 18 or older to join Ralmenix.", ui.toastText())
        ui.tap("Choose your birth date"); ui.date(1990, 1, 1); ui.dialog("OK"); ui.tap("Continue")
        ui.tap("Continue")
        assertEquals("Choose your gender and who you are interested in.", ui.toastText())
        ui.tap("Man"); ui.tap("Women"); ui.tap("Continue"); ui.tap("Continue")
        assertEquals("Choose your level of education to continue.", ui.toastText())
        ui.tap("Doctorate"); ui.tap("Continue")
        // 9 ft 2 in is above 8 ft 11 in. Changing only the feet to 6 keeps the 2 inches, so 6 ft 2
        // in passes, and the next Continue, on the goals step with none chosen, gives the goals
        // message.
        ui.type("Feet", "9"); ui.type("Inches", "2"); ui.tap("Continue")
        assertEquals("Enter a height from 3 ft 0 in to 8 ft 11 in.", ui.toastText())
        ui.type("Feet", "6"); ui.tap("Continue"); ui.tap("Continue")
        assertEquals("Choose between 1 and 4 relationship goals.", ui.toastText())
        ui.tap("Marriage"); ui.tap("Continue")
        // "abc123" has six characters and is refused, so no member is created.
        ui.createAccount("abc123")
        assertEquals("Enter and confirm a password that is exactly 8 characters long.", ui.toastText())
        assertEquals(null, StubServer.memberByEmail(email))
    }

    @Test
    fun verifiesTheEmailWithTheMailedCodeAndResends() {
        val ui = launch().signUpToGender()
        ui.tap("Skip the profile questions"); ui.createAccount()
        ui.type("4-digit code", "123")
        ui.shows("(Verify) (disabled)")
        ui.tap("Resend code"); ui.settle()
        // A resend starts a 60-second wait, and the outbox holds two mails: the first code and the
        // resent one.
        ui.shows("Resend code (60s)")
        assertEquals(2, StubServer.outbox.size)
        // Chosen so the wrong code always differs from the code that was mailed.
        val wrong = if (lastCode() == "0000") "1111" else "0000"
        ui.type("4-digit code", wrong); ui.tap("Verify"); ui.settle()
        ui.shows("That code is not correct.")
        ui.type("4-digit code", lastCode()); ui.tap("Verify"); ui.settle()
        ui.shows("Set up your profile")
        assertTrue(StubServer.memberByEmail(email)!!.emailVerified)
    }

    @Test
    fun signsInAndAWrongPasswordStaysOnTheScreen() {
        val ui = existingMemberAtPassword()
        ui.type("Password", "wrong123"); ui.tap("Sign in"); ui.settle()
        ui.shows("The email or password is not correct.")
        ui.dialog("OK")
        ui.shows("Enter your password")
        ui.type("Password", "abcd1234"); ui.tap("Sign in"); ui.settle()
        ui.shows("Set up your profile")
    }

    @Test
    fun resetsThePasswordWithTheMailedCode() {
        val ui = existingMemberAtPassword()
        ui.tap("Forgot password?"); ui.settle()
        ui.type("4-digit code", lastCode()); ui.type("New password", "newpass1"); ui.type("Confirm new password", "newpass2")
        ui.tap("Reset password")
        ui.shows("The passwords do not match.")
        ui.type("Confirm new password", "newpass1"); ui.tap("Reset password"); ui.settle()
        ui.shows("Set up your profile")
        val member = StubServer.memberByEmail(email)!!
        assertTrue(StubServer.passwordMatches(member, "newpass1"))
    }

    @Test
    fun signsInWithGoogleAndReportsACancelledSignIn() {
        val ui = launch()
        ui.tap("Continue with Google")
        // A null answer stands for a cancelled Google sign-in.
        StubGoogleAccounts.answer(ui.activity, null); ui.settle()
        ui.shows("Could not continue")
        ui.dialog("OK")
        ui.tap("Continue with Google")
        StubGoogleAccounts.answer(ui.activity, StubGoogleAccounts.Account(email, "Ada")); ui.settle()
        ui.shows("Set up your profile")
        assertTrue(StubServer.memberByEmail(email)!!.emailVerified)
    }

    @Test
    fun aStoredSessionRoutesTheMemberAndSignOutEndsIt() {
        // emailVerified isn't set here, so the stored session leads to the verification screen.
        val member = StubServer.addMember(email, "abcd1234", "Ada")
        storeSession(member)
        val ui = launch()
        ui.shows("Verify your email")
        ui.tap("Sign out"); ui.settle()
        ui.shows("Sign up with email")
        assertFalse(ui.main.api.hasSession())
        assertTrue(StubServer.sessions.isEmpty())
    }

    @Test
    fun anUnknownSessionGoesBackToSignIn() {
        storeSession(StubServer.addMember(email, "abcd1234", "Ada"))
        // Clearing the server's sessions makes the stored one unknown, which must send the member
        // back to sign in with the expiry message.
        StubServer.sessions.clear()
        val ui = launch()
        ui.shows("Welcome back")
        assertEquals("Your session expired. Sign in again.", ui.toastText())
    }
}
