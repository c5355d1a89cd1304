/*
 * Removes a deleted or unsent message's row from the list, then confirms with a toast.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout

internal class MessageRemovalHandler(
    private val bubble: LinearLayout,
    private val messages: LinearLayout,
    private val activity: MainActivity,
    private val scope: String,
) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        (bubble.parent as? View)?.let(messages::removeView)
        // Any scope other than "unsend" is reported as a deletion.
        activity.toast(if (scope == "unsend") "Message unsent." else "Message deleted.")
    }
}
