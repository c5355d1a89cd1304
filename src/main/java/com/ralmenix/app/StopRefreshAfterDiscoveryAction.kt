/*
 * Ends the swipe-refresh spinner after discovery loads, and throws
 * UninitializedPropertyAccessException while the shared swipe-refresh cell is still null.
 */
package com.ralmenix.app

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class StopRefreshAfterDiscoveryAction(
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
) : () -> Unit {
    override fun invoke() {

            (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isRefreshing = false

    }
}
