package com.ralmenix.app

import android.content.Intent
import android.widget.LinearLayout
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubCoins
import com.ralmenix.stubs.StubProfiles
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
    private var left = 0

    /** Starts the app, signs [member] in on the device and opens [screen] on a new screen. */
    private fun open(screen: MainActivity.(LinearLayout, () -> Unit) -> Unit): Ui {
        member = StubProfiles.addApprovedMember("ada.okafor@gmail.com", "Ada")
        val ui = launch()
        storeSession(member)
        ui.main.run { screen(newScreen()) { left++ } }
        return ui.also { it.settle() }
    }

    private fun Ui.has(vararg texts: String) = texts.forEach { assertTrue(screen(), it in screen()) }

    private fun Ui.openedWhatsApp() = shadowOf(main).nextStartedActivity.let {
        assertEquals(Intent.ACTION_VIEW, it.action)
        assertEquals("wa.me", it.data?.host)
    }

    @Test
    fun coinStoreShowsBalancePackagesFeaturesAndDirectChatPricing() {
        val ui = open { host, back -> showMembershipAndCoins(host, back) }
        ui.has("You have 🟡 50 coins", "SUPER SALE", "120", "EUR 4.99", "1800", "EUR 39.99", "Nudge", "Fan unlock", "Rewind",
            "Direct Chat", "×1 · 🟡 25", "×10 · 🟡 250")
        ui.tap("Retry")
        ui.settle()
        ui.has("You have 🟡 50 coins")
        ui.tap("You have")
        assertEquals(1, left)
    }

    @Test
    fun bundlePricesComeFromPricesOrUnitCost() {
        val ui = open { host, back -> showMembershipAndCoins(host, back) }
        ui.has("×5 · 🟡 45", "×10 · 🟡 80", "×5 · 🟡 150", "×10 · 🟡 300")
        ui.tap("×5 · 🟡 45")
        ui.settle()
        ui.has("You have 🟡 5 coins", "Owned: 5")
    }

    @Test
    fun buyingCoinsOpensWhatsAppAndCoinsArriveOnlyOnceStaffConfirm() {
        val ui = open { host, back -> showMembershipAndCoins(host, back) }
        ui.tap("120")
        ui.settle()
        ui.openedWhatsApp()
        val purchase = StubCoins.purchases.single()
        assertFalse(purchase.paid)
        ui.tap("Retry")
        ui.settle()
        ui.has("You have 🟡 50 coins")
        StubServer.runStaff("confirmPurchase", mapOf("purchaseId" to purchase.id))
        ui.tap("Retry")
        ui.settle()
        ui.has("You have 🟡 170 coins")
    }

    @Test
    fun featureBundlesArePaidFromTheBalanceAndAddCredits() {
        val ui = open { host, back -> showMembershipAndCoins(host, back) }
        ui.tap("×1 · 🟡 15")
        ui.settle()
        ui.has("You have 🟡 35 coins", "Owned: 1")
        assertEquals(1, StubCoins.credits(member.uid, "rewind"))
    }

    @Test
    fun spendingPastTheBalanceIsRefused() {
        val ui = open { host, back -> showMembershipAndCoins(host, back) }
        ui.tap("×5 · 🟡 150")
        ui.settle()
        ui.has("Not enough coins")
        assertEquals(50, StubCoins.balance(member.uid))
        assertEquals(0, StubCoins.credits(member.uid, "boost"))
    }

    @Test
    fun plusPlansCheckoutOpensWhatsAppAndStaysUnpaidUntilConfirmed() {
        val ui = open { host, back -> showMinglePlusPlans(host, back) }
        ui.has("EUR 9.99 · monthly", "EUR 79.99 · yearly")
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
        assertEquals(1, left)
    }

    @Test
    fun failuresShowUnavailableCardsAndErrors() {
        val ui = open { host, back -> showMembershipAndCoins(host, back) }
        StubServer.sessions.clear()
        ui.tap("120")
        ui.settle()
        ui.has("Could not create coin purchase", "Your session expired")
        ui.dialog("OK")
        ui.tap("Retry")
        ui.settle()
        ui.has("Coin balance unavailable", "Coin packages unavailable", "Features unavailable", "Direct Chat")
        ui.main.run { showMinglePlusPlans(newScreen()) {} }
        ui.settle()
        ui.has("Plans unavailable")
        storeSession(member)
        ui.main.run { showMinglePlusPlans(newScreen()) {} }
        ui.settle()
        StubServer.sessions.clear()
        ui.tap("Continue with Ralmenix Plus")
        ui.settle()
        ui.has("Could not start Ralmenix Plus checkout")
    }
}
