/*
 * Error path for a profile refresh: it stops the swipe-refresh spinner first so it does not keep
 * spinning, then reports the failure through showError with a fixed message.
 */
package com.ralmenix.app

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.internal.Ref

internal class ProfileLoadErrorHandler(
    private val swipeRefresh: Ref.ObjectRef<SwipeRefreshLayout?>,
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {

            (swipeRefresh.element ?: throw UninitializedPropertyAccessException("lateinit property swipeRefresh has not been initialized")).isRefreshing = false
            activity.showError("Could not refresh your profile", error)

    }
}
