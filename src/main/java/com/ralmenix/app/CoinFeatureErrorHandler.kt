/*
 * When the feature list fails to load, adds a card with the activity's user-facing error text, or
 * a generic message as fallback.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class CoinFeatureErrorHandler(private val featureHost: LinearLayout, private val activity: MainActivity) : (Exception) -> Unit { override fun invoke(error: Exception) {
    featureHost.addView(activity.card("Features unavailable", activity.userFacingError(error, "Coin features are temporarily unavailable.")))
} }
