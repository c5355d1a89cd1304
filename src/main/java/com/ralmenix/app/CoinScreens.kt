/*
 * The coin store and Ralmenix Plus.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal fun MainActivity.showMembershipAndCoins(host: LinearLayout, onBack: () -> Unit): Unit = TODO("issue 12")

internal fun MainActivity.addCoinStoreFeature(
    host: LinearLayout, title: String, description: String, quantities: List<Int>, prices: List<Int>, icon: String,
    gradientColors: IntArray, balance: Int = 0, onPurchase: (Int) -> Unit = {},
): Unit = TODO("issue 12")

internal fun MainActivity.purchaseCoinFeature(host: LinearLayout, onBack: () -> Unit, feature: String, quantity: Int): Unit = TODO("issue 12")

internal fun MainActivity.showMinglePlusPlans(host: LinearLayout, onDone: () -> Unit): Unit = TODO("issue 12")

internal fun MainActivity.openWhatsApp(url: String?): Unit = TODO("issue 12")
