/*
 * Drawer entry that opens incoming likes on tab 3. It updates the shared selected tab and tab
 * styling, clears the section, loads content if the profile is ready, and closes the drawer.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class DrawerIncomingLikesAction(
    private val selectedTab: Ref.IntRef,
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
    private val section: LinearLayout,
    private val profileLoaded: BooleanArray,
    private val activity: MainActivity,
    private val tabs: List<TextView>,
    private val drawerPanel: LinearLayout,
    private val drawerScrim: View,
    private val drawerWidth: Int
) : () -> Unit {
    override fun invoke() {
                // The shared `selectedTab` changes first, so other callbacks see tab 3 from this
                // point on.
                selectedTab.element = 3
                updateTabSelection(tabs, activity, 3)
                // Pull-to-refresh is turned off while this tab is shown.
                swipeRefresh.element!!.isEnabled = false
                section.removeAllViews()
                // If the profile is not loaded yet, the section stays empty and only a toast
                // appears.
                if (profileLoaded[0]) activity.loadIncomingLikes(section) else activity.toast("Your profile is still loading.")
                closeDrawer(drawerPanel, drawerScrim, drawerWidth)
            }
}
