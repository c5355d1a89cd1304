/*
 * Home: the app bar, the five tabs, the side drawer, pull to refresh, the approval states, the
 * overview, notifications and their badges, member presence and the automatic location.
 */
package com.ralmenix.app

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

/**
 * The presence loop waits this long, one minute, before posting its next round.
 */
private const val PRESENCE_INTERVAL_MS = 60_000L

/**
 * Builds the whole home screen and returns before any data arrives; the profile handler fills the
 * section later. One-element arrays and Ref holders hold the state shared across callbacks, so
 * every handler created here reads and writes the same values.
 */
internal fun MainActivity.showHome(name: String, tab: Int = 1) {
    // Cancels any approval poll left over from an earlier home screen before setting up the new
    // one.
    approvalRefreshRunnable?.let(approvalRefreshHandler::removeCallbacks)
    val profileLoaded = BooleanArray(1)
    val livenessVerified = BooleanArray(1)
    // The approval state starts as "loading", and both flags start false, until getMyProfile
    // answers.
    val approvalState = arrayOf("loading")
    val selectedTab = Ref.IntRef().apply { element = tab }
    // The holder exists before its function is assigned further down, so the tab labels, the bell
    // and the drawer buttons can capture it now.
    val selectTab = Ref.ObjectRef<(Int) -> Unit>()
    val swipeRefresh = Ref.ObjectRef<SwipeRefreshLayout?>()
    val appBar = Ref.ObjectRef<LinearLayout?>()
    val section = column().apply { setPadding(dp(20), dp(16), dp(20), dp(16)) }
    val homeFrame = FrameLayout(this)
    val drawerWidth = dp(280)
    val drawerScrim = View(this).apply { setBackgroundColor(0x66000000) }
    val drawerPanel = column().apply {
        setPadding(dp(20), dp(32), dp(20), dp(20))
        setBackgroundColor(getColor(R.color.ralmenix_surface))
        isClickable = true
    }
    // The drawer starts hidden: shifted left by its full width, invisible, and with the scrim
    // gone.
    closeDrawer(drawerPanel, drawerScrim, drawerWidth)
    drawerScrim.setOnClickListener { closeDrawer(drawerPanel, drawerScrim, drawerWidth) }

    val bellBadge = badge()
    // The app bar and the pull-to-refresh layout sit in holders because handlers built later hide,
    // show or enable them.
    appBar.element = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(textButton("☰", OpenDrawerAction(drawerPanel, drawerScrim)))
        addView(label("Ralmenix", 20, plum, true), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        addView(textButton("🔔") { showNotifications(section, NotificationSelectTab0Action(selectTab)) })
        addView(bellBadge)
    }
    swipeRefresh.element = SwipeRefreshLayout(this).apply {
        addView(ScrollView(this@showHome).apply { addView(section) })
        setOnRefreshListener(MainActivityRefreshListener(livenessVerified, this@showHome, section, swipeRefresh, profileLoaded, approvalState))
    }
    // There is one badge per tab, in tab order. Only Chats (index 2) and Matches (index 3) are set
    // by refreshUnreadBadge below.
    val tabBadges = List(5) { badge() }
    val tabs = listOf("Home", "Discover", "Chats", "Matches", "Profile").mapIndexed { index, text ->
        label(text, 13, muted).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(14), 0, dp(14))
            setOnClickListener { selectTab.element(index) }
        }
    }
    val tabBar = LinearLayout(this).apply { setBackgroundColor(getColor(R.color.ralmenix_surface)) }
    // Every tab takes an equal share of the bar, with its badge overlaid on the top end corner.
    tabs.forEachIndexed { index, tab ->
        tabBar.addView(FrameLayout(this).apply {
            addView(tab, -1, -2)
            addView(tabBadges[index], FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
    }
    val content = column().apply { setBackgroundColor(getColor(R.color.ralmenix_cream)) }
    content.addView(appBar.element, -1, -2)
    // The scrolling area takes all the height left between the app bar and the tab bar.
    content.addView(swipeRefresh.element, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
    content.addView(tabBar, -1, -2)

    // The entries are listed in the same order as the tabs, so tab index 1, the default, is
    // Discover.
    val tabActions = listOf(
        "Home" to {
            showHomeOverview(section, name, livenessVerified[0], ShowHomeSelectTab1(selectTab), ShowHomeSelectTab2(selectTab),
                ShowHomeSelectTab3(selectTab), ShowHomeSelectTab4(selectTab))
        },
        "Discover" to ShowHomeSectionAction(livenessVerified, this, section, approvalState, profileLoaded),
        "Chats" to OpenChatInboxAction(profileLoaded, this, section),
        "Matches" to OpenMatchesAction(profileLoaded, this, section),
        "Profile" to { loadMyProfile(section, name, SelectHomeTabAfterApprovalAction(selectTab)) },
    )
    // Assigned only after tabActions exists, so the handler gets the complete list. From here on,
    // tab taps and the Home entry in the drawer go through it.
    selectTab.element = ShowHomeTabListener(tabActions, selectedTab, this, swipeRefresh, appBar, livenessVerified, tabs, drawerPanel, drawerScrim, drawerWidth)
    val settings = ShowSettingsAction(this, section)
    drawerPanel.addView(label(name, 22, ink, true))
    drawerPanel.addView(space(16))
    drawerPanel.addView(textButton("Home", DrawerSelectTab0Action(selectTab)))
    drawerPanel.addView(textButton("People who liked you",
        DrawerIncomingLikesAction(selectedTab, swipeRefresh, section, profileLoaded, this, tabs, drawerPanel, drawerScrim, drawerWidth)))
    drawerPanel.addView(textButton("Settings") {
        closeDrawer(drawerPanel, drawerScrim, drawerWidth)
        settings()
    })

    // The order of addView sets the stacking: content first, then the scrim over it, then the
    // drawer panel on top.
    homeFrame.addView(content, -1, -1)
    homeFrame.addView(drawerScrim, -1, -1)
    homeFrame.addView(drawerPanel, FrameLayout.LayoutParams(drawerWidth, MATCH_PARENT))
    setContentView(homeFrame)
    updateTabSelection(tabs, this, tab)
    // Pull to refresh is enabled, and the app bar is hidden, only when the starting tab is 1
    // (Discover).
    swipeRefresh.element!!.isEnabled = tab == 1
    if (tab == 1) appBar.element!!.visibility = View.GONE
    section.addView(label("Loading your profile…", 15, muted))

    // Stored on the activity so that the next showHome call can cancel it, and also handed to the
    // profile handler.
    val approvalPoll = ApprovalPollRunnable(this, homeFrame, livenessVerified, profileLoaded, approvalState, selectedTab, section, name, selectTab)
    approvalRefreshRunnable = approvalPoll
    api.call("getMyProfile", onSuccess = ShowHomeProfileHandler(profileLoaded, this, livenessVerified, approvalState, selectedTab, section, name, approvalPoll, selectTab),
        onFailure = ProfileLoadErrorHandler(swipeRefresh, this))
    // Replaces the activity's refresh hook. It writes the stored notification, message and
    // activity counts to the bell, Chats and Matches badges.
    refreshUnreadBadge = {
        showBadge(bellBadge, unreadNotificationCount)
        showBadge(tabBadges[2], unreadMessageCount)
        showBadge(tabBadges[3], unreadActivityCount)
    }
    // Requests the message count once so the Chats badge has a value right away.
    refreshUnreadMessageCount()
}

/** The unread message alerts give the chats badge until the inbox counts the messages themselves. */
internal fun MainActivity.refreshUnreadMessageCount() =
    api.call("listNotifications", mapOf("type" to "message"), onSuccess = { counts ->
        unreadMessageCount = (counts["unreadCount"] as? Number)?.toInt() ?: 0
        NotificationBadgesRequested(this)(counts)
    }, onFailure = RefreshUnreadMessageCountErrorLogger)

private fun MainActivity.column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

/**
 * A rounded pill in the wine color, hidden until showBadge receives a positive count.
 */
private fun MainActivity.badge(): TextView = label("", 11, Color.WHITE, true).apply {
    visibility = View.GONE
    setPadding(dp(6), 0, dp(6), 0)
    background = GradientDrawable().apply { cornerRadius = dp(8).toFloat(); setColor(getColor(R.color.ralmenix_wine)) }
}

/**
 * A count of 3 shows "3". A count of zero or below hides the badge, though its text is still set.
 */
private fun showBadge(badge: TextView, count: Int) {
    badge.text = count.toString()
    badge.visibility = if (count > 0) View.VISIBLE else View.GONE
}

/**
 * Only the tab at index is marked selected, colored plum and bold. An index outside 0 to 4 leaves
 * every tab unselected.
 */
internal fun updateTabSelection(tabs: List<TextView>, activity: MainActivity, index: Int) = tabs.forEachIndexed { position, tab ->
    tab.isSelected = position == index
    tab.setTextColor(if (position == index) activity.plum else activity.muted)
    tab.typeface = if (position == index) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}

internal fun openDrawer(drawerPanel: LinearLayout, drawerScrim: View) {
    drawerScrim.visibility = View.VISIBLE
    drawerPanel.visibility = View.VISIBLE
    // Clears the offset that closeDrawer applies, so the panel returns to its open position.
    drawerPanel.translationX = 0f
}

internal fun closeDrawer(drawerPanel: LinearLayout, drawerScrim: View, drawerWidth: Int) {
    // Shifting by the full width moves the panel completely past the left edge. GONE on the scrim
    // keeps it out of the layout, so it catches no taps.
    drawerPanel.translationX = -drawerWidth.toFloat()
    drawerPanel.visibility = View.INVISIBLE
    drawerScrim.visibility = View.GONE
}

/** Pull to refresh: an approved member reloads discovery; anyone else re-checks the profile's review. */
internal fun MainActivity.Companion.onRefreshCore(livenessVerified: BooleanArray, activity: MainActivity, section: LinearLayout, swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>, profileLoaded: BooleanArray, approvalState: Array<String>) {
    // livenessVerified[0] decides the branch: true reloads discovery, false fetches the profile
    // again. Both paths are given the swipeRefresh holder.
    if (livenessVerified[0]) ReloadDiscoveryAction(activity, section, swipeRefresh)()
    else activity.api.call("getMyProfile", onSuccess = ProfileLoadedHandler(profileLoaded, livenessVerified, activity, section, swipeRefresh, approvalState),
        onFailure = ProfileLoadErrorHandler(swipeRefresh, activity))
}

/**
 * Both conditions must hold, so a verified photo with any other accountStatus is not approved.
 */
internal fun isProfileApproved(profile: Map<*, *>): Boolean = profile["livenessStatus"] == "verified" && profile["accountStatus"] == "active"

private fun MainActivity.showApprovalState(section: LinearLayout, approvalState: Array<String>, state: String, title: String, body: String) {
    // The state name is recorded before redrawing, so other handlers can tell which approval
    // screen is showing.
    approvalState[0] = state
    section.removeAllViews()
    section.addView(card(title, body))
    section.addView(space(16))
}

internal fun showPendingVerification(approvalState: Array<String>, section: LinearLayout, profileLoaded: BooleanArray, activity: MainActivity, livenessVerified: BooleanArray) {
    // Of the three approval screens, only this one offers "Check again" and a way to manage
    // photos.
    activity.showApprovalState(section, approvalState, "photo_pending", "We’re reviewing your photo",
        "A moderator checks every new photo to keep Ralmenix safe. You can meet people as soon as it is approved; this page updates by itself.")
    section.addView(activity.primaryButton("Check again", PendingProfileFetchAction(activity, profileLoaded, livenessVerified, section, approvalState)))
    section.addView(activity.space(10))
    section.addView(activity.secondaryButton("Manage my photos", ShowProfilePhotosAction(activity)))
}

/**
 * The account-pending screen shows only its card, with no buttons.
 */
internal fun showAccountPending(approvalState: Array<String>, section: LinearLayout, activity: MainActivity) =
    activity.showApprovalState(section, approvalState, "account_pending", "Your account is being reviewed",
        "Your photo is approved. We’re finishing a last check of your account and will let you in as soon as it is done.")

internal fun showRejectedVerification(approvalState: Array<String>, section: LinearLayout, activity: MainActivity) {
    activity.showApprovalState(section, approvalState, "rejected", "Your photo wasn’t approved",
        "Add a clear, recent photo of your face with no one else in it, and we’ll review your profile again.")
    section.addView(activity.primaryButton("Update my photos", RejectedShowProfilePhotosAction(activity)))
}

/**
 * After photo management, home is rebuilt with the display name, or "Friend" when there is none,
 * on default tab 1.
 */
internal fun MainActivity.showProfilePhotos() = showPhotoManagement(newScreen()) { showHome(api.currentDisplayName() ?: "Friend") }

internal fun MainActivity.showHomeOverview(section: LinearLayout, name: String, approved: Boolean, onDiscover: () -> Unit, onChats: () -> Unit, onMatches: () -> Unit, onProfile: () -> Unit) {
    section.removeAllViews()
    section.addView(label("Hi, $name", 26, ink, true))
    section.addView(label(if (approved) "Someone new may be waiting to meet you." else "Your profile is being reviewed. We’ll let you in as soon as it is approved.", 15, muted))
    section.addView(space(16))
    // When approved, the main button opens discovery; otherwise it opens the profile.
    section.addView(primaryButton(if (approved) "Start discovering" else "View my profile", ChooseHomeOverviewAction(approved, OpenDiscoveryAction(onDiscover), onProfile)))
    listOf(
        Triple("Discover people", if (approved) "See who’s new today" else "Opens once your profile is approved", if (approved) DiscoverPeopleAction(onDiscover) else NoOpDiscoverPeopleAction),
        Triple("Your chats", "Pick up your conversations", onChats),
        Triple("Your matches", "See who liked you back", onMatches),
    ).forEach { (title, body, action) ->
        section.addView(space(12))
        // For an unapproved member, the Discover card's action does nothing.
        section.addView(card(title, body).apply { setOnClickListener { action() } })
    }
    section.addView(space(20))
    section.addView(label("Online now", 18, ink, true))
    val online = column()
    section.addView(online)
    // When not approved, the button is both disabled and given an action that does nothing.
    section.addView(textButton("Find more people", if (approved) FindMorePeopleAction(onDiscover) else NoOpFindMorePeopleAction).apply { isEnabled = approved })
    // Unapproved members get an explanation instead of the online list, and no request is sent.
    if (!approved) return online.addView(label("You can chat with members who are online once your profile is approved.", 14, muted))
    online.addView(label("Loading…", 14, muted))
    api.call("listOnlineMembers", onSuccess = { result ->
        online.removeAllViews()
        val members = (result["items"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        if (members.isEmpty()) online.addView(label("No one else is online right now.", 14, muted))
        members.forEach { member ->
            val memberName = member["name"]?.toString().orEmpty()
            // listOfNotNull drops a missing age or city. For example, a member with only a city
            // shows "city · Online now".
            val details = listOfNotNull(member["age"], member["city"], "Online now").joinToString(" · ")
            online.addView(space(8))
            online.addView(card(memberName, details).apply {
                // The listener receives the uid, the name, the photo url (empty when missing), the
                // "Online now" status and the whole member map.
                setOnClickListener(MainActivityClickListener(this@showHomeOverview, member["uid"].toString(), memberName, member["photoUrl"]?.toString().orEmpty(), "Online now", member))
            })
        }
    }, onFailure = { error ->
        online.removeAllViews()
        online.addView(label(userFacingError(error, "Could not load who is online."), 14, muted))
    })
}

/** A tap on a member online now starts (or reopens) a chat with them. */
internal fun MainActivity.Companion.onClickCore(activity: MainActivity, id: String, name: String, photo: String, status: String, profile: Map<*, *>, view: View) =
    activity.api.call("startChatWithMember", mapOf("uid" to id), MainActivityOnlineMemberOpener(activity, name, profile), MainActivityOnlineMemberError(activity))

/**
 * Replaces host with a back button and a list that says Loading until the request finishes. The
 * error handler also gets host and onBack.
 */
internal fun MainActivity.showNotifications(host: LinearLayout, onBack: () -> Unit) {
    host.removeAllViews()
    host.addView(textButton("‹  Back", onBack))
    host.addView(label("Notifications", 24, ink, true))
    host.addView(space(12))
    val list = column()
    host.addView(list)
    list.addView(label("Loading…", 14, muted))
    api.call("listNotifications", onSuccess = NotificationsResponseHandler(list, this), onFailure = NotificationsLoadErrorHandler(list, this, host, onBack))
}

/**
 * Unlike refreshUnreadMessageCount, this request has no type filter, so it lists every
 * notification type.
 */
internal fun MainActivity.refreshUnreadNotificationCount() =
    api.call("listNotifications", onSuccess = NotificationCountsUpdated(this), onFailure = NotificationBadgeRefreshFailed)

/** Sends a presence heartbeat, checks for new activity (likes, matches, nudges) and refreshes the unread messages and a Chats tab shown, every minute. */
internal fun MainActivity.startMemberActivityPolling() {
    // A second start while the loop is running does nothing, so only one loop posts to
    // presenceHandler.
    if (memberActivityRunnable != null) return
    // The set lives as long as this loop, so each notification id is toasted at most once. After a
    // stop and a restart, a new set lets unread ones toast again.
    val shown = HashSet<String>()
    memberActivityRunnable = object : Runnable {
        override fun run() {
            api.call("recordPresence", onSuccess = PresenceResultIgnorer, onFailure = PresenceErrorLogger)
            // Unread notifications that are not messages, and whose id is new to this loop, are
            // toasted in the comparator's order; a missing createdAt counts as 0. The same
            // response then updates the badge counts.
            api.call("listNotifications", onSuccess = { response ->
                (response["items"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                    .filter { it["read"] != true && it["type"] != "message" && shown.add(it["id"].toString()) }
                    .map { Pair((it["createdAt"] as? Number)?.toLong() ?: 0L, "${it["title"]}: ${it["body"]}") }
                    .sortedWith(PollMemberNotificationsComparator())
                    .forEach { toast(it.second) }
                NotificationCountsUpdated(this@startMemberActivityPolling)(response)
            }, onFailure = NotificationBadgeRefreshFailed)
            refreshUnreadMessageCount()
            // Refreshes the chat inbox only while one has registered its refresh action.
            visibleChatInboxRefresh?.invoke()
            // Each run schedules the next one a minute later, right after starting its requests.
            // The first run is posted immediately below.
            presenceHandler.postDelayed(this, PRESENCE_INTERVAL_MS)
        }
    }.also(presenceHandler::post)
}

internal fun MainActivity.stopMemberActivityPolling() {
    // Removing the pending callback and clearing the field lets a later startMemberActivityPolling
    // call begin a new loop.
    memberActivityRunnable?.let(presenceHandler::removeCallbacks)
    memberActivityRunnable = null
}

/** Saves the device's approximate location once; the first save asks for the location permission if it is not granted yet. */
internal fun MainActivity.requestAutomaticLocation() {
    // Once location_auto_saved is true, the function returns without requesting a location again.
    if (draftPreferences.getBoolean("location_auto_saved", false)) return
    val granted = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // Coarse location is the only permission checked. Its result decides which of the two result
    // handlers saveCurrentLocation receives.
    saveCurrentLocation(if (granted) RequestAutomaticLocationResultHandler(draftPreferences) else RequestAutomaticLocationRetryResultHandler(draftPreferences))
}
