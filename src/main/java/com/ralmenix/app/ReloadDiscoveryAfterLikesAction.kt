/*
 * Runs after the daily likes step: reloads discovery into the section with a
 * StopRefreshAfterDiscoveryAction, so the spinner stops when discovery finishes.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class ReloadDiscoveryAfterLikesAction(
    private val activity: MainActivity,
    private val section: LinearLayout,
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
) : () -> Unit {
    override fun invoke() {

            activity.loadDiscovery(section, StopRefreshAfterDiscoveryAction(swipeRefresh))

    }
}
