/*
 * Daily likes and discovery: the day's suggestions, the discovery card, like, pass and rewind,
 * matches, the coin checks and the discovery filters.
 */
package com.ralmenix.app

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.text.InputType
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import java.time.LocalDate
import kotlin.jvm.internal.Ref

/** The saved discovery filters (the "discovery_*" keys), which settings writes. */
internal val MainActivity.discoveryFilters: SharedPreferences get() = getSharedPreferences(DISCOVERY_PREFERENCES, Context.MODE_PRIVATE)

/**
 * The key includes api.currentUid(), so each account signed in on this device keeps its own record
 * of the last day its daily likes were handled.
 */
private val MainActivity.dailyLikesKey: String get() = "daily_likes_${api.currentUid()}"

/**
 * Each pair is the value saved under "discovery_location" and sent to the server, then the label
 * shown in the spinner. showDiscoveryFilters shows the labels in this order and, on Apply, passes
 * on the value at the same position.
 */
private val LOCATION_SCOPES = listOf("any" to "Search anywhere", "same_state" to "Same state", "same_lga" to "Same local area")

/** A member's photo (the app icon when there is none). */
internal fun MainActivity.memberPhoto(url: String?, name: String): ImageView = ImageView(this).apply {
    scaleType = ImageView.ScaleType.CENTER_CROP
    contentDescription = "Photo of $name"
    // A null or blank url skips Glide and shows the icon directly. A url that fails to load falls
    // back to the same icon through error().
    if (url.isNullOrBlank()) setImageResource(R.drawable.ralmenix_icon)
    else Glide.with(this@memberPhoto).load(url).centerCrop().error(R.drawable.ralmenix_icon).into(this)
}

/** A list row with a member's photo, name and one line of detail. */
internal fun MainActivity.memberRow(url: String?, name: String, detail: String): LinearLayout = LinearLayout(this).apply {
    gravity = Gravity.CENTER_VERTICAL
    setPadding(0, dp(8), 0, dp(8))
    // The photo is fixed at 56 by 56 dp. The text column after it has zero width and weight 1, so
    // it fills whatever width is left in the row.
    addView(memberPhoto(url, name), LinearLayout.LayoutParams(dp(56), dp(56)))
    addView(LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(12), 0, dp(8), 0)
        addView(label(name, 16, ink, true))
        addView(label(detail, 13, muted))
    }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
}

/** Age and city, as a member's one-line summary. */
internal fun memberSummary(profile: Map<*, *>): String =
    listOf(profile["age"], profile["city"]).mapNotNull { it?.toString()?.takeIf(String::isNotBlank) }.joinToString(" · ")

/**
 * Builds one "Title: value" line for each field with a non-blank value, in the listed order, and
 * joins them with newlines. A missing field leaves no line at all.
 */
private fun profileDetails(profile: Map<*, *>): String {
    // Height appears only when heightFeet is present, and missing inches show as 0. For example,
    // heightFeet 5 with no heightInches gives 5′0″.
    val height = profile["heightFeet"]?.let { "$it′${profile["heightInches"] ?: 0}″" }
    // "Lives in" joins only the non-null parts of city and country. With both missing, the result
    // is an empty string, which is blank, so the line is dropped like any absent field.
    return listOf(
        "Age" to profile["age"], "Lives in" to listOf(profile["city"], profile["country"]).filterNotNull().joinToString(", "),
        "Gender" to profile["gender"], "Interested in" to profile["interestedIn"], "Education" to profile["educationLevel"],
        "Height" to height, "Looking for" to (profile["relationshipGoals"] as? List<*>)?.joinToString(", "), "About" to profile["about"],
    ).mapNotNull { (title, value) -> value?.toString()?.takeIf(String::isNotBlank)?.let { "$title: $it" } }.joinToString("\n")
}

/**
 * Shows the day's picks at most once per local date. If today is already stored under the user's
 * key, or the server returns no picks, onComplete runs at once. Otherwise the section is replaced
 * with the picks, and onComplete waits for the like chain started by the button.
 */
internal fun MainActivity.showDailyLikesIfDue(section: LinearLayout, onComplete: () -> Unit) {
    // LocalDate.toString gives the ISO yyyy-MM-dd form. The same string is compared with the
    // stored value and sent to the server as "date".
    val today = LocalDate.now().toString()
    if (draftPreferences.getString(dailyLikesKey, null) == today) return onComplete()
    api.call("getDailyLikes", mapOf("date" to today), { data ->
        val targets = (data["profiles"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        // An empty answer still records today, so the request is not repeated until the date
        // changes.
        if (targets.isEmpty()) {
            draftPreferences.edit().putString(dailyLikesKey, today).apply()
            onComplete()
        } else {
            section.removeAllViews()
            section.addView(label("Today's picks", 24, ink, true))
            section.addView(label("Members who share your values. Like them all with one tap.", 15, muted))
            section.addView(space(8))
            targets.forEach { section.addView(memberRow(it["photoUrl"]?.toString(), it["name"].toString(), memberSummary(it))) }
            val likeButton = primaryButton("Like", ShowDailyLikesLikeButtonAction)
            // Starts the chain of likes at index 0 with a fresh match counter. The same counter
            // object is handed to every step so that the final toast can report the total.
            likeButton.setOnClickListener { showDailyLikesSendAt(targets, this, today, Ref.IntRef(), onComplete, likeButton, 0) }
            section.addView(space(12))
            section.addView(likeButton)
        }
    }, ShowDailyLikesIfDueErrorHandler(section, this, onComplete))
}

/**
 * Sends one like, for targets[index], per call. Once index reaches the list size, it records the
 * date, reports the matches and finishes. The success handler is given this index, the counter and
 * the button.
 */
internal fun showDailyLikesSendAt(targets: List<Map<*, *>>, activity: MainActivity, date: String, matches: Ref.IntRef, onComplete: () -> Unit, likeButton: Button, index: Int) {
    // Reaching the end marks today as done for this user before the toast and onComplete. This
    // also happens for an empty list at index 0.
    if (index >= targets.size) {
        activity.draftPreferences.edit().putString(activity.dailyLikesKey, date).apply()
        // With matches.element 2, the toast reads "Daily likes sent. New matches: 2." With 0, the
        // match sentence is left out.
        activity.toast("Daily likes sent." + if (matches.element > 0) " New matches: ${matches.element}." else "")
        return onComplete()
    }
    // The button stays disabled while a like is in flight, and its text shows progress. For
    // example, index 0 of 3 targets reads "Liking 1 of 3…".
    likeButton.isEnabled = false
    likeButton.text = "Liking ${index + 1} of ${targets.size}…"
    activity.api.call("likeProfile", mapOf("uid" to targets[index]["uid"]),
        ShowDailyLikesSendAtSuccessHandler(matches, index, targets, activity, date, onComplete, likeButton),
        ShowDailyLikesSendAtErrorHandler(likeButton, activity))
}

/** Clears [host] and adds the discovery header; returns its coin balance, which runs [onBalance] when tapped. */
private fun MainActivity.discoveryHeader(host: LinearLayout, onBalance: () -> Unit): TextView {
    // Clearing host first puts the header at the top and means every caller rebuilds the screen
    // from scratch.
    host.removeAllViews()
    // The label starts as a placeholder; the caller's coin-wallet request supplies the real
    // balance.
    val balance = label("🟡 …", 15, ink, true).apply { setOnClickListener { onBalance() } }
    host.addView(LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(label("Discover", 24, ink, true), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        // The rewind button exists only while lastPassedProfile is set. It asks the server to
        // rewind that profile's uid, with handlers bound to this same host.
        lastPassedProfile?.let { previous ->
            addView(textButton("↶ Rewind") {
                api.call("rewindProfile", mapOf("uid" to previous["uid"]), DiscoveryRewindDone(this@discoveryHeader, host, previous), DiscoveryRewindFailed(this@discoveryHeader))
            })
        }
        addView(balance)
    })
    return balance
}

/**
 * Rebuilds the header, then starts two independent requests: the coin balance and the discovery
 * profiles. Neither waits for the other, so the balance can update before or after the profiles
 * arrive.
 */
internal fun MainActivity.loadDiscovery(host: LinearLayout, onComplete: () -> Unit = DiscoveryNoOp) {
    val balance = discoveryHeader(host, DiscoveryBalanceRetry(this, host))
    laravelApi.call("coin-wallet", onSuccess = DiscoveryBalanceLoaded(balance), onFailure = DiscoveryBalanceFailed(balance, this))
    val filters = discoveryFilters
    // When settings have saved nothing, the request uses ages 18 to 99, location "any", photosOnly
    // false and a null showMe.
    api.call("getDiscoveryProfiles", mapOf(
        "minAge" to filters.getInt("discovery_min_age", 18), "maxAge" to filters.getInt("discovery_max_age", 99),
        "location" to filters.getString("discovery_location", "any"), "photosOnly" to filters.getBoolean("discovery_photos_only", false),
        "showMe" to filters.getString("discovery_show_me", null),
    ), DiscoveryProfilesLoaded(filters, host, this, onComplete), DiscoveryLoadFailed(onComplete, this))
}

/**
 * Replaces host with the header and a single card. Tapping the balance here opens the coin store,
 * whose callback reloads discovery into the same host.
 */
internal fun MainActivity.displayDiscoveryCard(host: LinearLayout, profile: Map<*, *>) {
    val balance = discoveryHeader(host, DiscoveryBalanceCoinStoreOpen(this, host))
    laravelApi.call("coin-wallet", onSuccess = BalanceUpdateHandler(balance), onFailure = BalanceErrorHandler(balance))
    val uid = profile["uid"].toString()
    val name = profile["name"]?.toString() ?: "Member"
    val path = profile["photoUrl"]?.toString()
    // One reload closure is shared by the swipe detector and the Pass and Like buttons, so each of
    // them is handed the same way to load discovery into this host.
    val reload = { loadDiscovery(host) }
    val card = FrameLayout(this).apply {
        addView(memberPhoto(path, name), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(12), dp(16), dp(12))
            // A semi-transparent black strip sits behind the white name and summary so the text
            // stays readable over any photo.
            setBackgroundColor(0x88000000.toInt())
            addView(label(name, 24, Color.WHITE, true))
            addView(label(memberSummary(profile), 15, Color.WHITE))
        }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
    }
    val gestures = GestureDetector(this, DiscoverySwipeDetector(this, profile, card, uid, reload, name, path, host))
    // Every touch on the card goes to the gesture detector, and its return value decides whether
    // the touch is consumed.
    card.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
    host.addView(space(8))
    host.addView(card, LinearLayout.LayoutParams(MATCH_PARENT, dp(420)))
    // Built once and handed to both Pass and Like, so an out-of-coins result from either opens the
    // coin store in this host.
    val onOutOfCoins = DiscoveryCardCoinStoreOpen(this, host)
    val buttons = listOf(
        secondaryButton("✕ Pass") { submitProfileChoice(card, uid, false, reload, name, path, profile, onOutOfCoins = onOutOfCoins) },
        secondaryButton("Details", ShowDetailAction(this, name, profileDetails(profile))),
        secondaryButton("Chat", DiscoveryChatAction(profile, this, name, path, memberSummary(profile))),
        primaryButton("♥ Like") { submitProfileChoice(card, uid, true, reload, name, path, profile, onOutOfCoins = onOutOfCoins) },
    )
    host.addView(space(12))
    // The four buttons share the row equally through zero width and weight 1, each with a 4 dp end
    // margin.
    host.addView(LinearLayout(this).apply { buttons.forEach { addView(it, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginEnd = dp(4) }) } })
}

/**
 * Disables the card, then requests the coin wallet first. The like or pass is sent only from that
 * request's success handler; a wallet failure goes to its own error handler instead.
 */
internal fun MainActivity.submitProfileChoice(card: View, uid: String, liked: Boolean, reload: () -> Unit, name: String, path: String?, profile: Map<*, *>?, isSuperLike: Boolean = false, onOutOfCoins: () -> Unit) {
    card.isEnabled = false
    laravelApi.call("coin-wallet", onSuccess = ProfileChoiceResultHandler {
        // likeProfile and passProfile receive the same uid and superLike values; only the function
        // name depends on liked.
        api.call(if (liked) "likeProfile" else "passProfile", mapOf("uid" to uid, "superLike" to isSuperLike),
            ProfileChoiceSuccessHandler(liked, profile, this, name, path.orEmpty(), isSuperLike, card, reload),
            ProfileChoiceFailureHandler(card, this, onOutOfCoins, liked))
    }, onFailure = ProfileChoiceErrorHandler(card, this))
}

/**
 * Shows each photoUrl found in profile["photos"], or the single profile photoUrl when that list
 * yields none. The detail lines shared with the discovery card follow, all in a scrolling dialog.
 */
internal fun MainActivity.showPublicProfileDetails(profile: Map<*, *>) {
    val name = profile["name"]?.toString() ?: "Member"
    val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(24), dp(8), dp(24), 0) }
    val photos = (profile["photos"] as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.get("photoUrl")?.toString() }
    // ifEmpty falls back to the main photo only when no gallery url was found. With neither, the
    // dialog shows no photo.
    photos.ifEmpty { listOfNotNull(profile["photoUrl"]?.toString()) }.forEach {
        column.addView(memberPhoto(it, name), LinearLayout.LayoutParams(MATCH_PARENT, dp(260)))
        column.addView(space(8))
    }
    column.addView(label(profileDetails(profile), 15, ink))
    AlertDialog.Builder(this).setTitle(name).setView(ScrollView(this).apply { addView(column) }).setPositiveButton("Close", null).show()
}

internal fun MainActivity.showMatchCelebration(name: String, matchId: String, photoUrl: String) {
    val picture = FrameLayout(this).apply { addView(memberPhoto(photoUrl, name), FrameLayout.LayoutParams(MATCH_PARENT, dp(220))) }
    // "Send a message" opens the chat for matchId with the status "New match". "Later" just closes
    // the dialog.
    AlertDialog.Builder(this).setTitle("It's a match!").setMessage("You and $name liked each other. Say hello!").setView(picture)
        .setPositiveButton("Send a message") { _, _ -> openChat(matchId, name, photoUrl, "New match") }
        .setNegativeButton("Later", null).show()
}

/**
 * "Get coins" appears only when onInsufficientCoins is given, and the neutral button only when
 * otherLabel is given. "Not now" is always present and only closes the dialog.
 */
internal fun MainActivity.showInsufficientCoinsDialog(title: String = "Not enough coins", message: String = "You need more coins for this.", otherLabel: String? = null, onOther: (() -> Unit)? = null, onInsufficientCoins: (() -> Unit)? = null) {
    AlertDialog.Builder(this).setTitle(title).setMessage(message).apply {
        if (onInsufficientCoins != null) setPositiveButton("Get coins") { _, _ -> onInsufficientCoins() }
        // onOther is invoked with ?., so an otherLabel without onOther gives a button that just
        // closes the dialog.
        if (otherLabel != null) setNeutralButton(otherLabel) { _, _ -> onOther?.invoke() }
    }.setNegativeButton("Not now", null).show()
}

/**
 * An error counts as out of coins only if it is an ApiHttpException with status 402, or with a
 * message containing "coins" in any letter case. Every other exception type returns false.
 */
internal fun MainActivity.isInsufficientCoinsError(error: Exception): Boolean =
    error is ApiHttpException && (error.statusCode == 402 || error.message?.contains("coins", ignoreCase = true) == true)

internal fun MainActivity.showDiscoveryFilters(host: LinearLayout, onSelected: (Int, Int, String) -> Unit) {
    host.removeAllViews()
    val saved = discoveryFilters
    // Local helper that makes a numbers-only field, preset to the saved value or to the given
    // default when nothing is saved.
    fun age(hint: String, key: String, value: Int) = input(hint).apply { inputType = InputType.TYPE_CLASS_NUMBER; setText(saved.getInt(key, value).toString()) }
    val minAge = age("Minimum age", "discovery_min_age", 18)
    val maxAge = age("Maximum age", "discovery_max_age", 99)
    val location = Spinner(this).apply {
        adapter = ThemedSpinnerAdapter(this@showDiscoveryFilters, LOCATION_SCOPES.map { it.second })
        // Selects the entry matching the saved location. An unknown saved value gives index -1,
        // which coerceAtLeast turns into 0, the "any" entry.
        setSelection(LOCATION_SCOPES.indexOfFirst { it.first == saved.getString("discovery_location", "any") }.coerceAtLeast(0))
    }
    listOf(label("Discovery filters", 24, ink, true), label("Age range", 16, ink, true), minAge, maxAge, space(12), label("Location", 16, ink, true), location, space(16))
        .forEach(host::addView)
    host.addView(primaryButton("Apply") {
        // Empty or non-numeric text becomes 0, which fails the minimum check below, so the message
        // is shown instead of applying.
        val min = minAge.text.toString().toIntOrNull() ?: 0
        val max = maxAge.text.toString().toIntOrNull() ?: 0
        // Accepts only 18 ≤ min ≤ max ≤ 99. For example, 25 and 20 is rejected, while 18 and 18 is
        // accepted. onSelected receives the location value, not its label.
        if (min < 18 || max > 99 || min > max) showMessage("Check the age range", "Ages run from 18 to 99, and the minimum can't be above the maximum.")
        else onSelected(min, max, LOCATION_SCOPES[location.selectedItemPosition].first)
    })
}
