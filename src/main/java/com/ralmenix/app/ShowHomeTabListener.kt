/*
 * Handles a tab tap on the home screen. It checks the index, stores it in the shared selectedTab
 * cell and restyles the tabs. It also sets the swipe-refresh and app-bar widgets, runs the tab's
 * action and closes the drawer last. Its state sits in Ref and array cells shared with the profile
 * handlers, so changes here are seen there.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class ShowHomeTabListener(
    private val tabActions: List<Pair<String, () -> Unit>>,
    private val selectedTab: Ref.IntRef,
    private val activity: MainActivity,
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
    private val appBar: Ref.ObjectRef<LinearLayout?>,
    private val livenessVerified: BooleanArray,
    private val tabs: List<TextView>,
    private val drawerPanel: LinearLayout,
    private val drawerScrim: View,
    private val drawerWidth: Int,
) : (Int) -> Unit {
    override fun invoke(index: Int) {

            // An out-of-range index changes nothing; with five actions, index 5 returns at once.
            if (index < 0 || index >= tabActions.size) return
            selectedTab.element = index
            // Only tab 2 keeps the chat inbox refresh hook; every other tab drops it.
            if (index != 2) {
                activity.visibleChatInboxRefresh = null
            }
            updateTabSelection(tabs, activity, index)
            (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isEnabled = (index == 1)
            (appBar.element ?: throw UninitializedPropertyAccessException("lateinit property appBar has not been initialized")).visibility = if (index == 1) View.GONE else View.VISIBLE
            tabActions[index].second.invoke()
            // Tab 1 before liveness is verified re-queues the approval refresh, removing it first
            // so only one copy stays queued.
            if (index == 1 && !livenessVerified[0]) {
                activity.approvalRefreshRunnable?.let { runnable ->
                    activity.approvalRefreshHandler.removeCallbacks(runnable)
                    activity.approvalRefreshHandler.post(runnable)
                }
            }
            closeDrawer(drawerPanel, drawerScrim, drawerWidth)

    }
}
