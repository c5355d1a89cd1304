/*
 * The coin store and Ralmenix Plus.
 */
package com.ralmenix.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.GridLayout
import android.widget.LinearLayout

/** The coin store: balance header (tap = back), packages, feature bundles, direct chat pricing and Retry. */
internal fun MainActivity.showMembershipAndCoins(host: LinearLayout, onBack: () -> Unit) {
    // Clearing the host first lets the Retry action and a successful purchase call this function
    // again and rebuild the whole store in place, instead of stacking a second copy below the
    // first.
    host.removeAllViews()
    // The balance label starts as a loading placeholder and also works as the back control. The
    // wallet callbacks below receive this same view, so they are what replace its text.
    val balance = label("‹                         Loading your coins…", 18, ink, true).apply { setOnClickListener { onBack() } }
    host.addView(balance, LinearLayout.LayoutParams(MATCH_PARENT, dp(54)))
    host.addView(label("Coin packages", 20, ink, true))
    host.addView(label("Pay with our team on WhatsApp; your coins arrive once the payment is confirmed.", 13, muted))
    // The grid is added empty. The packages callback fills it once its request returns.
    val packages = GridLayout(this).apply { columnCount = 2 }
    host.addView(packages)
    host.addView(space(16))
    host.addView(label("Features", 20, ink, true))
    val features = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    host.addView(features)
    host.addView(space(20))
    // Each section gets its own empty container. Each of the four requests below then fills, or
    // reports failure in, only its own section, whatever order they finish in.
    val directChat = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    host.addView(directChat)
    host.addView(space(16))
    host.addView(secondaryButton("Retry", RetryMembershipCoinsAction(this, host, onBack)))
    // The four requests start together without waiting on one another. Only the features handler
    // also gets host and onBack, the same pair that purchaseCoinFeature takes to redraw the store.
    laravelApi.call("coin-wallet", onSuccess = CoinBalanceHandler(balance), onFailure = CoinBalanceErrorHandler(balance, this))
    laravelApi.call("coin-packages", onSuccess = CoinPackagesLoaded(packages, this), onFailure = CoinPackagesLoadFailed(packages, this))
    laravelApi.call("coin-features", onSuccess = CoinFeatureListHandler(features, this, host, onBack), onFailure = CoinFeatureErrorHandler(features, this))
    laravelApi.call("coin-features/direct-chat", onSuccess = DirectChatFeatureLoaded(directChat, this), onFailure = DirectChatFeatureFailed(directChat, this))
}

/** A feature card: icon, title, description, credits held and one buy button per bundle. */
internal fun MainActivity.addCoinStoreFeature(
    host: LinearLayout, title: String, description: String, quantities: List<Int>, prices: List<Int>, icon: String,
    gradientColors: IntArray, balance: Int = 0, onPurchase: (Int) -> Unit = {},
) {
    // The icon badge is inserted at index 0, so it sits above everything card(title, description)
    // already holds.
    val card = card(title, description)
    card.addView(label(icon, 22, Color.WHITE, true).apply {
        gravity = Gravity.CENTER
        // A 44dp square with an oval shape gives a round badge. Its gradient runs from top-left to
        // bottom-right.
        background = GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientColors).apply { shape = GradientDrawable.OVAL }
    }, 0, LinearLayout.LayoutParams(dp(44), dp(44)))
    // A balance of zero or less shows no Owned line at all.
    if (balance > 0) card.addView(label("Owned: $balance", 13, plum, true))
    card.addView(space(10))
    // Each button gets width 0 and weight 1, so the bundles split the row evenly, with 3dp margins
    // on each side.
    val bundles = LinearLayout(this)
    // zip pairs quantities with prices by position and stops at the shorter list. For example,
    // quantities [1, 5, 10] with prices [20, 90] give two buttons, ×1 · 🟡 20 and ×5 · 🟡 90.
    quantities.zip(prices).forEach { (quantity, price) ->
        bundles.addView(secondaryButton("×$quantity · 🟡 $price") { onPurchase(quantity) },
            LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { setMargins(dp(3), 0, dp(3), 0) })
    }
    card.addView(bundles)
    host.addView(card)
}

/** Pays a bundle of [quantity] [feature] credits from the balance, then shows the store again. */
internal fun MainActivity.purchaseCoinFeature(host: LinearLayout, onBack: () -> Unit, feature: String, quantity: Int) {
    // On success the store is rebuilt, so the balance and owned counts are fetched again. The
    // toast turns underscores into spaces, so direct_chat reads "direct chat". An
    // insufficient-coins error opens its own dialog, and any other error goes to showError.
    laravelApi.call("coin-features/purchase", mapOf("feature" to feature, "quantity" to quantity), onSuccess = {
        toast("Added $quantity to your ${feature.replace('_', ' ')} credits.")
        showMembershipAndCoins(host, onBack)
    }, onFailure = { error ->
        if (isInsufficientCoinsError(error)) showInsufficientCoinsDialog(message = userFacingError(error, "You need more coins for this."))
        else showError("Could not buy this feature", error)
    })
}

/** The Ralmenix Plus plans under a header whose back arrow calls [onDone]. */
internal fun MainActivity.showMinglePlusPlans(host: LinearLayout, onDone: () -> Unit) {
    // The header is built first. The loading label below it is left for the plans callbacks, which
    // receive host and header, to replace.
    host.removeAllViews()
    val header = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
    header.addView(textButton("‹", onDone))
    header.addView(label("Ralmenix Plus", 20, ink, true))
    host.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, dp(54)))
    host.addView(label("Loading plans…", 14, muted))
    laravelApi.call("subscriptions/plans", onSuccess = MinglePlusPlansLoaded(host, header, this), onFailure = MinglePlusPlansFailed(host, header, this))
}

/** Opens the WhatsApp chat where staff take the payment. */
internal fun MainActivity.openWhatsApp(url: String?) {
    // A null, empty or whitespace-only link shows a message and returns without launching
    // anything.
    if (url.isNullOrBlank()) return showMessage("WhatsApp unavailable", "The payment link is missing. Please try again.")
    try {
        // If no app can handle the link, startActivity throws and the raw link is shown instead.
        // The toast only runs after a successful launch.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        toast("Finish your payment with our team on WhatsApp. It is added once confirmed.")
    } catch (e: ActivityNotFoundException) {
        showMessage("WhatsApp unavailable", "Open $url to finish your payment.")
    }
}
