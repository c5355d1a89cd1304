/*
 * Tests the coin store and Ralmenix Plus screens, reached through Home, the drawer, and then
 * Settings. It checks the listed balance, packages, features and bundle prices, as well as
 * purchases and subscriptions that open WhatsApp and stay unpaid until staff confirm them. It also
 * checks that spending past the balance is refused and that each section shows its own error when
 * the session is gone. `open` must run first in each test, because it creates the signed-in member
 * that the assertions use.
 */
package com.ralmenix.app

import android.content.Intent
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubCoins
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoinsTest : AppTest() {
    private lateinit var member: Member

    /** Starts the app signed in as [member] and opens Settings' [row] from home's drawer. */
    private fun open(row: String = "Membership and coins"): Ui {
        member = signedInMember()
        return launch().apply { tap("Home"); tap("☰"); tap("Settings"); tap(row) }
    }

    private fun Ui.has(vararg texts: String) = texts.forEach { assertTrue(screen(), it in screen()) }

    /**
     * Checks that the last activity started was a view intent for the `wa.me` host, which is how
     * checkout hands off to WhatsApp.
     */
    private fun Ui.openedWhatsApp() = shadowOf(main).nextStartedActivity.let {
        assertEquals(Intent.ACTION_VIEW, it.action)
        assertEquals("wa.me", it.data?.host)
    }

    @Test
    fun coinStoreShowsBalancePackagesFeaturesAndDirectChatPricing() {
        val ui = open()
        ui.has("You have 🟡 50 coins", "SUPER SALE", "120", "EUR 4.99", "1800", "EUR 39.99", "Nudge", "Fan unlock", "Rewind",
            "Direct Chat", "×1 · 🟡 25", "×10 · 🟡 250")
        // Reloading the store must show the same balance again.
        ui.tap("Retry")
        ui.settle()
        ui.has("You have 🟡 50 coins")
        // Tapping the balance card goes back to the "Membership and coins" screen.
        ui.tap("You have")
        ui.has("Membership and coins")
    }

    @Test
    fun bundlePricesComeFromPricesOrUnitCost() {
        val ui = open()
        // Two bundles take fixed prices. The other two scale with a unit cost of 30: 5 × 30 = 150
        // and 10 × 30 = 300.
        ui.has("×5 · 🟡 45", "×10 · 🟡 80", "×5 · 🟡 150", "×10 · 🟡 300")
    }

    @Test
    fun buyingCoinsOpensWhatsAppAndCoinsArriveOnlyOnceStaffConfirm() {
        val ui = open()
        ui.tap("120")
        ui.settle()
        ui.openedWhatsApp()
        val purchase = StubCoins.purchases.single()
        assertFalse(purchase.paid)
        ui.tap("Retry")
        ui.settle()
        // Opening WhatsApp creates an unpaid purchase. The balance stays at 50 until staff confirm
        // it.
        ui.has("You have 🟡 50 coins")
        StubServer.runStaff("confirmPurchase", mapOf("purchaseId" to purchase.id))
        ui.tap("Retry")
        ui.settle()
        // After confirmation, the 120-coin package is added to the welcome balance: 50 + 120 =
        // 170.
        ui.has("You have 🟡 170 coins")
    }

    @Test
    fun spendingPastTheBalanceIsRefused() {
        val ui = open()
        ui.tap("×5 · 🟡 150")
        ui.settle()
        // The 150-coin bundle costs more than the 50 coins held, so the app only offers "Not now".
        // Neither the balance nor the boost credits change.
        ui.has("(Not now)")
        assertEquals(50, StubCoins.balance(member.uid))
        assertEquals(0, StubCoins.credits(member.uid, "boost"))
    }

    @Test
    fun plusPlansCheckoutOpensWhatsAppAndStaysUnpaidUntilConfirmed() {
        val ui = open("Ralmenix Plus")
        ui.has("EUR 9.99 · monthly", "EUR 79.99 · yearly")
        // The plans screen lists only paid plans.
        assertFalse(ui.screen(), "Free" in ui.screen())
        ui.tap("Continue with Ralmenix Plus")
        ui.settle()
        ui.openedWhatsApp()
        val subscription = StubCoins.subscriptions.single()
        assertEquals("plus_monthly", subscription.item)
        assertFalse(StubCoins.subscribed(member.uid))
        StubServer.runStaff("confirmSubscription", mapOf("subscriptionId" to subscription.id))
        assertTrue(StubCoins.subscribed(member.uid))
        ui.tap("‹")
        ui.has("Membership and coins")
    }

    @Test
    fun failuresShowUnavailableCardsAndErrors() {
        val ui = open()
        // Dropping every server session makes the next request fail as an expired session.
        StubServer.sessions.clear()
        ui.tap("120")
        ui.settle()
        ui.has("Could not create coin purchase", "Your session expired")
        ui.dialog("OK")
        ui.tap("Retry")
        ui.settle()
        // On reload, each section shows its own "unavailable" card. Direct Chat pricing is still
        // shown, since it does not depend on the server's answer.
        ui.has("Coin balance unavailable", "Coin packages unavailable", "Features unavailable", "Direct Chat")
        // Storing a fresh session lets the next screen load before sessions are dropped again.
        storeSession(member)
        ui.tap("Coin balance unavailable")
        StubServer.sessions.clear()
        ui.tap("Ralmenix Plus")
        ui.has("Plans unavailable")
        storeSession(member)
        ui.tap("‹")
        ui.tap("Ralmenix Plus")
        StubServer.sessions.clear()
        ui.tap("Continue with Ralmenix Plus")
        ui.settle()
        ui.has("Could not start Ralmenix Plus checkout")
    }
}
