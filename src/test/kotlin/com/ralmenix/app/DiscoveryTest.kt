/*
 * Tests discovery: the once-a-day "Today's picks" likes, the member cards with their location
 * filter, swipes and buttons for like and pass, matches and their notifications, likes that cost
 * coins once the free ones are used, a daily free rewind, and the age and location filters handed
 * back to Settings. `ada` marks today's picks as done on the device, so most tests land straight
 * on the discovery card. `man` creates approved men looking for women in a chosen city. Filters
 * are preset through the app's discovery preferences before `launch` is called.
 */
package com.ralmenix.app

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubCoins
import com.ralmenix.stubs.StubDiscovery
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.StubSettings
import com.ralmenix.stubs.StubSocial
import com.ralmenix.stubs.Ui
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoveryTest : AppTest() {
    /**
     * Born 1990-05-01 and living in Lagos unless another city is given. The email is the
     * lowercased name at gmail.com.
     */
    private fun man(name: String, city: String = "Lagos") = StubProfiles.addApprovedMember("${name.lowercase()}@gmail.com", name, "Man", "Women", "1990-05-01", city)

    /** Ada, signed in, with today's daily likes already done on the device. */
    private fun ada(): Member = signedInMember().also {
        // Stores today's ISO date under `daily_likes_<uid>`, so the app treats today's picks as
        // already sent.
        app.getSharedPreferences("ralmenix_draft", Context.MODE_PRIVATE).edit().putString("daily_likes_${it.uid}", LocalDate.now().toString()).commit()
    }

    private val filters get() = app.getSharedPreferences(DISCOVERY_PREFERENCES, Context.MODE_PRIVATE)

    /** Touches the card showing [name]: a tap, or a fling of [dx] pixels. */
    private fun Ui.swipe(name: String, dx: Float) {
        // The card is the parent of the photo view, so touches go to the whole card, not just the
        // image.
        val card = find("Photo of $name")!!.parent as View
        val start = SystemClock.uptimeMillis()
        // Three events 20 ms apart at x = 300 + dx·i/2. For dx = 400 that gives 300, 500 and 700.
        // A dx of 0 never moves, so it acts as a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            card.dispatchTouchEvent(MotionEvent.obtain(start, start + 20L * i, action, 300f + dx * i / 2, 300f, 0))
        }
        // A fling is given two seconds to settle and a tap one second.
        repeat(if (dx == 0f) 1 else 2) { advance(1000) }
    }

    @Test
    fun dailyLikesLikeEveryPickOnceADayThenDiscoveryFollows() {
        val ada = signedInMember()
        val ben = man("Ben")
        val chidi = man("Chidi")
        // Chidi already likes Ada, so sending the daily likes makes exactly one new match. Ben
        // only receives a like notification.
        StubDiscovery.like(chidi, ada)
        val ui = launch()
        assertTrue(ui.screen(), "Today's picks" in ui.screen() && "Ben" in ui.screen() && "Chidi" in ui.screen())
        ui.tap("Like")
        assertEquals("Daily likes sent. New matches: 1.", ui.toastText())
        assertTrue(StubSocial.liked(ada.uid, ben.uid) && StubSocial.matchBetween(ada.uid, chidi.uid) != null)
        assertEquals(listOf("like"), StubSocial.notifications.filter { it.uid == ben.uid }.map { it.type })
        assertTrue(ui.screen(), "No members found" in ui.screen())
        man("Dayo")
        val again = launch()
        // Picks are sent only once a day. A relaunch the same day skips them and shows Dayo in
        // discovery.
        assertFalse(again.screen(), "Today's picks" in again.screen())
        assertTrue(again.screen(), "Dayo" in again.screen())
    }

    @Test
    fun dailyLikesThatCannotLoadOfferContinueToMatch() {
        val ada = signedInMember()
        man("Ben")
        val ui = launch()
        // Suspending Ada after launch makes both the picks and discovery fail to load when she
        // opens Discover.
        ada.profile["accountStatus"] = "suspended"
        ui.tap("Discover")
        assertTrue(ui.screen(), "Daily likes unavailable" in ui.screen() && "Discovery opens once your profile is approved" in ui.screen())
        ui.tap("Continue to Match")
        assertTrue(ui.screen(), "Could not load discovery" in ui.screen())
    }

    @Test
    fun discoveryShowsTheBalanceAndTheFirstMemberInTheChosenState() {
        ada()
        man("Chidi", city = "Abuja")
        man("Ben")
        filters.edit().putString("discovery_location", "same_state").commit()
        val ui = launch()
        // With `same_state`, Ben in Lagos is shown and Chidi in Abuja is not.
        assertTrue(ui.screen(), "🟡 ${StubCoins.WELCOME_COINS}" in ui.screen() && "Ben" in ui.screen() && "· Lagos" in ui.screen())
        assertFalse(ui.screen(), "Chidi" in ui.screen())
    }

    @Test
    fun aLocationFilterThatFindsNobodyOffersMembersAnywhere() {
        ada()
        man("Chidi", city = "Abuja")
        filters.edit().putString("discovery_location", "same_lga").commit()
        val ui = launch()
        assertTrue(ui.screen(), "No approved profiles match this location" in ui.screen())
        ui.tap("Show members anywhere")
        assertTrue(ui.screen(), "Chidi" in ui.screen())
        // The fallback button also saves the location filter as `any`.
        assertEquals("any", filters.getString("discovery_location", null))
    }

    @Test
    fun theCardOpensDetailsAndSwipesRightToLikeAndLeftToPass() {
        val ada = ada()
        val ben = man("Ben")
        val chidi = man("Chidi")
        val ui = launch()
        // Tapping the card opens its detail dialog. The Details button opens a second dialog with
        // more fields.
        ui.swipe("Ben", 0f)
        assertTrue(ui.screen(), "Lives in: Lagos, NG" in ui.screen())
        ui.dialog("Close")
        ui.tap("Details")
        assertTrue(ui.screen(), "Gender: Man" in ui.screen())
        ui.dialog("OK")
        ui.tap("Chat")
        // Chat is refused until the two members have liked each other.
        assertTrue(ui.screen(), "Like each other to start a conversation." in ui.screen())
        ui.dialog("OK")
        ui.swipe("Ben", -400f)
        assertTrue(StubSocial.passes.contains(ada.uid to ben.uid))
        ui.swipe("Chidi", 400f)
        assertTrue(StubSocial.liked(ada.uid, chidi.uid))
        assertTrue(ui.screen(), "No members found" in ui.screen())
    }

    @Test
    fun aLikeBackMakesAMatchAndAPassMovesOn() {
        val ada = ada()
        val ben = man("Ben")
        val chidi = man("Chidi")
        StubDiscovery.like(ben, ada)
        val ui = launch()
        ui.tap("♥ Like")
        assertTrue(ui.screen(), "It's a match!" in ui.screen() && "You and Ben liked each other." in ui.screen())
        assertTrue(StubSocial.matchBetween(ada.uid, ben.uid) != null)
        // Both members receive a "like" notification and then a "match" notification, in that
        // order.
        for (member in listOf(ada, ben)) assertEquals(listOf("like", "match"), StubSocial.notifications.filter { it.uid == member.uid }.map { it.type })
        ui.dialog("Later")
        // Moving to the next card is not instant, so the test advances the clock before tapping
        // Pass.
        ui.advance()
        ui.tap("✕ Pass")
        ui.advance()
        assertTrue(StubSocial.passes.contains(ada.uid to chidi.uid))
        assertTrue(ui.screen(), "No members found" in ui.screen())
    }

    @Test
    fun aLikePastTheFreeOnesNeedsCoins() {
        val ada = ada()
        val ben = man("Ben")
        // Seeds `FREE_LIKES_PER_DAY` likes for today, so the next like costs coins.
        repeat(StubDiscovery.FREE_LIKES_PER_DAY) { StubSocial.likes += StubSocial.Like(ada.uid, "gone$it", StubServer.now()) }
        val ui = launch()
        // Leaves Ada with `LIKE_COST` − 1 coins, one short of the price of a like.
        StubCoins.spend(ada.uid, StubCoins.WELCOME_COINS - StubDiscovery.LIKE_COST + 1, "boosts")
        ui.tap("♥ Like")
        assertTrue(ui.screen(), "Not enough coins" in ui.screen() && "Get coins" in ui.screen())
        assertFalse(StubSocial.liked(ada.uid, ben.uid))
        ui.dialog("Get coins")
        assertTrue(ui.screen(), "Coin packages" in ui.screen())
        ui.tap("You have 🟡 4 coins")
        // A paid order added directly raises the balance, so the repeated like then goes through.
        StubCoins.purchases += StubCoins.Order("paid", ada.uid, "coins_100", 1, paid = true)
        ui.tap("♥ Like")
        ui.advance()
        assertTrue(StubSocial.liked(ada.uid, ben.uid))
        assertTrue(ui.screen(), "🟡 0" in ui.screen())
    }

    @Test
    fun rewindBringsTheLastPassBackOnceADayThenForACredit() {
        val ada = ada()
        man("Ben")
        man("Chidi")
        val ui = launch()
        // The first pass and rewind are free and bring Ben back. The second pass uses up the free
        // daily rewind, so the next rewind asks for credits.
        repeat(2) {
            ui.tap("✕ Pass")
            ui.advance()
            assertTrue(ui.screen(), "Chidi" in ui.screen() && "Ben" !in ui.screen())
            ui.tap("↶ Rewind")
        }
        assertTrue(ui.screen(), "Rewind needed" in ui.screen())
        ui.dialog("OK")
        ui.tap("🟡 ${StubCoins.WELCOME_COINS}")
        // Buys one rewind credit for 15 coins: 50 − 15 = 35.
        ui.tap("×1 · 🟡 15")
        ui.tap("You have 🟡 35 coins")
        ui.tap("↶ Rewind")
        // The bought credit brings Ben back. With no free rewind and no credits left, the button
        // is no longer shown.
        assertTrue(ui.screen(), "Ben" in ui.screen() && "↶ Rewind" !in ui.screen())
        assertEquals(0, StubCoins.credits(ada.uid, "rewind"))
    }

    @Test
    fun theFiltersHandTheAgeRangeAndLocationBackToSettings() {
        val ada = ada()
        ada.profile["location"] = mapOf("latitude" to 6.45, "longitude" to 3.39)
        val ui = launch()
        ui.tap("Home")
        ui.tap("☰")
        ui.tap("Settings")
        ui.tap("Discovery filters")
        ui.type("Minimum age", "41")
        ui.type("Maximum age", "40")
        ui.tap("Apply")
        // A minimum of 41 above a maximum of 40 is rejected before anything is applied.
        assertTrue(ui.screen(), "Check the age range" in ui.screen())
        ui.dialog("OK")
        ui.type("Minimum age", "25")
        ui.select("Same state")
        ui.tap("Apply")
        // Apply hands the values back to the Settings form. Only Save stores them on the member's
        // preferences.
        assertTrue(ui.screen(), "[Minimum age: 25]" in ui.screen() && "[Maximum age: 40]" in ui.screen())
        ui.tap("Save")
        assertEquals(listOf(25, 40, "same_state"), listOf("minAge", "maxAge", "location").map(StubSettings.preferences(ada)::get))
    }
}
