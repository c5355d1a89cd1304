/*
 * Daily likes and discovery: the day's suggestions, the discovery card, like, pass and rewind,
 * matches, the coin checks and the discovery filters.
 */
package com.ralmenix.app

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal fun MainActivity.showDailyLikesIfDue(section: LinearLayout, onComplete: () -> Unit): Unit = TODO("issue 6")

internal fun showDailyLikesSendAt(targets: List<Map<*, *>>, activity: MainActivity, date: String, matches: Ref.IntRef, onComplete: () -> Unit, likeButton: Button, index: Int): Unit = TODO("issue 6")

internal fun MainActivity.loadDiscovery(host: LinearLayout, onComplete: () -> Unit = DiscoveryNoOp): Unit = TODO("issue 6")

internal fun MainActivity.displayDiscoveryCard(host: LinearLayout, profile: Map<*, *>): Unit = TODO("issue 6")

internal fun MainActivity.submitProfileChoice(card: View, uid: String, liked: Boolean, reload: () -> Unit, name: String, path: String?, profile: Map<*, *>?, isSuperLike: Boolean = false, onOutOfCoins: () -> Unit): Unit = TODO("issue 6")

internal fun MainActivity.showPublicProfileDetails(profile: Map<*, *>): Unit = TODO("issue 6")

internal fun MainActivity.showMatchCelebration(name: String, matchId: String, photoUrl: String): Unit = TODO("issue 6")

internal fun MainActivity.showInsufficientCoinsDialog(title: String = "Not enough coins", message: String = "You need more coins for this.", otherLabel: String? = null, onOther: (() -> Unit)? = null, onInsufficientCoins: (() -> Unit)? = null): Unit = TODO("issue 6")

internal fun MainActivity.isInsufficientCoinsError(error: Exception): Boolean = TODO("issue 6")

internal fun MainActivity.showDiscoveryFilters(host: LinearLayout, onSelected: (Int, Int, String) -> Unit): Unit = TODO("issue 6")
