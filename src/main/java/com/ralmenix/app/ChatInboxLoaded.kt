/*
 * Inbox success callback: it merges active and inactive conversations, keeps those with messages,
 * sorts them newest first, stores them in the shared ref, updates the unread badge and renders the
 * threads.
 */
package com.ralmenix.app

import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class ChatInboxLoaded(
    private val conversations: Ref.ObjectRef<List<Map<*, *>>>,
    private val activity: MainActivity,
    private val search: EditText,
    private val threadList: LinearLayout,
) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        val active = (result["active"] as? List<*>).orEmpty()
        val inactive = (result["inactive"] as? List<*>).orEmpty()
        val all = (active + inactive).mapNotNull { it as? Map<*, *> }
        conversations.element = all
            .filter { ((it["messageCount"] as? Number)?.toInt() ?: 0) > 0 }
            .sortedByDescending { (it["lastMessageAt"] as? Number)?.toLong() ?: 0L }
        // Negative unread counts add nothing; for example, counts 2, -1 and 3 give 5.
        activity.unreadMessageCount = conversations.element.sumOf { ((it["unreadCount"] as? Number)?.toInt() ?: 0).coerceAtLeast(0) }
        activity.refreshUnreadBadge?.invoke()
        renderThreads(search, threadList, conversations, activity)
    }
}
