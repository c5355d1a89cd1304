/*
 * Handles a failed message refresh by first clearing the shared in-flight flag. It does anything
 * more only if its poll runnable is still the activity's current one. In that case it shows a
 * warning once, logs the error, and reposts the poll after ten seconds when scheduleNext is set.
 */
package com.ralmenix.app

import android.os.Handler
import android.util.Log
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ChatRefreshFailureHandler(
    private val isRefreshingMessages: Ref.BooleanRef,
    private val activity: MainActivity,
    private val poll: Ref.ObjectRef<Runnable?>,
    private val hasShownLoadError: Ref.BooleanRef,
    private val securityStatus: TextView,
    private val refreshRequestedWhileLoading: Ref.BooleanRef,
    private val scheduleNext: Boolean,
    private val handler: Handler,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // The flag is cleared before the staleness check, so even a handler left over from a
        // replaced poll unblocks later refreshes.
        isRefreshingMessages.element = false
        if (activity.chatPollRunnable !== poll.element) return
        // The shared flag keeps repeated failures from rewriting the same status text on every
        // retry.
        if (!hasShownLoadError.element) {
            securityStatus.text = "⚠  Messages unavailable — retrying…"
            hasShownLoadError.element = true
        }
        Log.w("NorvaleChat", "Message refresh failed.", error)
        // A refresh queued during the failed load is dropped, because the delayed repost below
        // retries anyway.
        refreshRequestedWhileLoading.element = false
        if (scheduleNext && activity.chatPollRunnable === poll.element) handler.postDelayed(poll.element!!, 10_000L)
    }
}
