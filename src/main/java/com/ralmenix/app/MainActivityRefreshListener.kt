/*
 * Adapts a pull-to-refresh gesture to MainActivity.onRefreshCore, handing it the flag arrays,
 * layout, reference holder and texts captured at construction, so every refresh works on those
 * same objects.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

class MainActivityRefreshListener(
    private val flags: BooleanArray,
    private val activity: MainActivity,
    private val layout: LinearLayout,
    private val ref: Ref.ObjectRef<*>,
    private val otherFlags: BooleanArray,
    private val texts: Array<String>,
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = MainActivity.onRefreshCore(flags, activity, layout, ref, otherFlags, texts)
}
