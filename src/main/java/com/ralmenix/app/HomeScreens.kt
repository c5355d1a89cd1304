/*
 * Home: the app bar, the five tabs, the side drawer, pull to refresh, the approval states, the
 * overview, notifications and their badges, member presence and the automatic location.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal fun MainActivity.showHome(name: String): Unit = TODO("issue 5")

internal fun MainActivity.Companion.showHomeUpdateTabSelection(tabs: List<TextView>, activity: MainActivity, index: Int): Unit = com.ralmenix.app.showHomeUpdateTabSelection(tabs, activity, index)

internal fun showHomeUpdateTabSelection(tabs: List<TextView>, activity: MainActivity, index: Int): Unit = TODO("issue 5")

internal fun showHomeOpenDrawer(drawerPanel: LinearLayout, drawerScrim: View): Unit = TODO("issue 5")

internal fun MainActivity.Companion.showHomeCloseDrawer(drawerPanel: LinearLayout, drawerScrim: View, drawerWidth: Int): Unit = com.ralmenix.app.showHomeCloseDrawer(drawerPanel, drawerScrim, drawerWidth)

internal fun showHomeCloseDrawer(drawerPanel: LinearLayout, drawerScrim: View, drawerWidth: Int): Unit = TODO("issue 5")

internal fun MainActivity.Companion.onRefreshCore(flags: BooleanArray, activity: MainActivity, layout: LinearLayout, ref: Ref.ObjectRef<*>, otherFlags: BooleanArray, texts: Array<String>): Unit = TODO("issue 5")

internal fun MainActivity.Companion.showHomeProfileApproved(profile: Map<*, *>): Boolean = com.ralmenix.app.showHomeProfileApproved(profile)

internal fun showHomeProfileApproved(profile: Map<*, *>): Boolean = TODO("issue 5")

internal fun MainActivity.Companion.showHomeShowPendingVerification(approvalState: Array<String>, section: LinearLayout, profileLoaded: BooleanArray, activity: MainActivity, livenessVerified: BooleanArray): Unit = TODO("issue 5")

internal fun MainActivity.Companion.showPendingVerification(approvalState: Array<String>, section: LinearLayout, profileLoaded: BooleanArray, activity: MainActivity, livenessVerified: BooleanArray): Unit = showHomeShowPendingVerification(approvalState, section, profileLoaded, activity, livenessVerified)

internal fun MainActivity.Companion.showHomeShowAccountPending(approvalState: Array<String>, section: LinearLayout, activity: MainActivity): Unit = com.ralmenix.app.showHomeShowAccountPending(approvalState, section, activity)

internal fun MainActivity.Companion.showAccountPending(approvalState: Array<String>, section: LinearLayout, activity: MainActivity): Unit = com.ralmenix.app.showHomeShowAccountPending(approvalState, section, activity)

internal fun showHomeShowAccountPending(approvalState: Array<String>, section: LinearLayout, activity: MainActivity): Unit = TODO("issue 5")

internal fun MainActivity.Companion.showHomeShowRejectedVerification(approvalState: Array<String>, section: LinearLayout, activity: MainActivity): Unit = com.ralmenix.app.showHomeShowRejectedVerification(approvalState, section, activity)

internal fun MainActivity.Companion.showRejectedVerification(approvalState: Array<String>, section: LinearLayout, activity: MainActivity): Unit = com.ralmenix.app.showHomeShowRejectedVerification(approvalState, section, activity)

internal fun showHomeShowRejectedVerification(approvalState: Array<String>, section: LinearLayout, activity: MainActivity): Unit = TODO("issue 5")

internal fun MainActivity.showProfilePhotos(): Unit = TODO("issue 5")

internal fun MainActivity.showHomeOverview(section: LinearLayout, name: String, approved: Boolean, onDiscover: () -> Unit, onChats: () -> Unit, onMatches: () -> Unit, onProfile: () -> Unit): Unit = TODO("issue 5")

internal fun MainActivity.Companion.onClickCore(activity: MainActivity, id: String, name: String, photo: String, status: String, profile: Map<*, *>, view: View): Unit = TODO("issue 5")

internal fun MainActivity.showNotifications(host: LinearLayout, onBack: () -> Unit): Unit = TODO("issue 5")

internal fun MainActivity.refreshUnreadNotificationCount(): Unit = TODO("issue 5")

internal fun MainActivity.startMemberActivityPolling(): Unit = TODO("issue 5")

internal fun MainActivity.stopMemberActivityPolling() {
    memberActivityRunnable?.let(presenceHandler::removeCallbacks)
    memberActivityRunnable = null
}

internal fun MainActivity.requestAutomaticLocation(): Unit = TODO("issue 5")
