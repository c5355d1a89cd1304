/*
 * Adapts a pull-to-refresh gesture to MainActivity.onRefreshCore, handing it the home screen's
 * approval flags, section, swipe-refresh holder and approval state captured at construction, so
 * every refresh works on those same objects.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

class MainActivityRefreshListener(
    private val livenessVerified: BooleanArray,
    private val activity: MainActivity,
    private val section: LinearLayout,
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
    private val profileLoaded: BooleanArray,
    private val approvalState: Array<String>,
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = MainActivity.onRefreshCore(livenessVerified, activity, section, swipeRefresh, profileLoaded, approvalState)
}
