/*
 * Reloads discovery into the given section and passes a StopRefreshAction, so the swipe-refresh
 * spinner stops when that load ends.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class ReloadDiscoveryAction(
    private val activity: MainActivity,
    private val section: LinearLayout,
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
) : () -> Unit {
    override fun invoke() {

            activity.loadDiscovery(section, StopRefreshAction(swipeRefresh))

    }
}
