/*
 * Ends the pull-to-refresh spinner when work finishes, and throws if the shared swipe-refresh cell
 * was never filled.
 */
package com.ralmenix.app

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class StopRefreshAction(
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
) : () -> Unit {
    override fun invoke() {

            (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isRefreshing = false

    }
}
