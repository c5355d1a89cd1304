/*
 * Matches, the people who liked the member and the chat list.
 */
package com.ralmenix.app

import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * A missing or non-numeric timestamp falls back to the current time, so the text reads as the
 * present instead of failing; times are rounded to whole minutes.
 */
private fun ago(at: Any?): CharSequence = System.currentTimeMillis().let { now -> DateUtils.getRelativeTimeSpanString((at as? Number)?.toLong() ?: now, now, DateUtils.MINUTE_IN_MILLIS) }

internal fun MainActivity.loadMatches(host: LinearLayout) {
    // The host is cleared and split into two stacked sections, each filled by its own request, so
    // either list can load or fail without affecting the other.
    host.removeAllViews()
    val matchesSection = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val likesSection = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    host.addView(matchesSection)
    host.addView(space(20))
    host.addView(likesSection)
    api.call("getMatches", onSuccess = MatchesResponseHandler(matchesSection, this), onFailure = MatchesErrorHandler(matchesSection, this))
    // Only three incoming likes are asked for on this screen, and this handler also gets the host.
    api.call("getIncomingLikes", mapOf("limit" to 3), LikesResponseHandler(likesSection, this, host), LikesErrorHandler(likesSection, this))
}

internal fun MainActivity.appendMatch(section: LinearLayout, item: Any?) {
    // An entry that is not a map, or that has no matchId, is skipped without adding a row.
    val match = item as? Map<*, *> ?: return
    val matchId = match["matchId"]?.toString() ?: return
    val name = match["name"]?.toString() ?: "Member"
    val photo = match["photoUrl"]?.toString()
    val direct = match["direct"] == true
    // A pending request is shown as "Chat request"; in every other case the status line is the
    // member summary.
    val status = if (match["requestStatus"] == "pending") "Chat request" else memberSummary(match)
    val row = memberRow(photo, name, status)
    row.setOnClickListener { openChat(matchId, name, photo, status, 3, direct) }
    // A long press opens the choices in onLongClickCore; a plain tap opens the chat.
    row.setOnLongClickListener(MainActivityLongClickListener(match, direct, this, matchId, row, section))
    section.addView(row)
}

/** A match's long-press choices: its profile, or ending the match (for a direct chat, removing the chat). */
internal fun MainActivity.Companion.onLongClickCore(profile: Map<*, *>, isDirect: Boolean, activity: MainActivity, matchId: String, row: LinearLayout, container: LinearLayout, view: View): Boolean {
    // The same word names both the menu item and the result toast, so a direct chat reads "Remove
    // chat" throughout and any other match reads "Unmatch".
    val end = if (isDirect) "Remove chat" else "Unmatch"
    AlertDialog.Builder(activity).setTitle(profile["name"]?.toString()).setItems(arrayOf("View profile", end)) { _, which ->
        if (which == 0) activity.showPublicProfileDetails(profile)
        else activity.api.call("unmatch", mapOf("matchId" to matchId), {
            // On success just this row leaves the list; the rest of the section is not reloaded.
            container.removeView(row)
            activity.toast("$end: done.")
        }, { activity.showError("Could not finish “$end”", it) })
    }.show()
    return true
}

internal fun MainActivity.loadIncomingLikes(host: LinearLayout) {
    api.call("getIncomingLikes", onSuccess = IncomingLikesLoaded(host, this), onFailure = IncomingLikesErrorHandler(host, this))
}

/** One like: a row to like back, or, when locked, a way to the coin store (on the full page). */
internal fun MainActivity.appendIncomingLike(host: LinearLayout, item: Map<*, *>, fullPage: Boolean, reload: () -> Unit) {
    // A coin-store action exists only on the full page, so locked likes shown in the short list
    // get no Unlock button and the insufficient-coins dialog gets no store action.
    val coinStore = if (fullPage) MainActivityIncomingLikeAction(this, host, reload) else null
    if (item["locked"] == true) {
        val row = memberRow(null, "Someone liked you", "Liked you ${ago(item["likedAt"])} · unlock to see who")
        coinStore?.let { row.addView(secondaryButton("Unlock", it)) }
        // addView returns Unit, so this adds the locked row and leaves the function in one step.
        return host.addView(row)
    }
    val name = item["name"]?.toString() ?: "Member"
    val photo = item["photoUrl"]?.toString()
    // Blank parts are dropped before joining, so a profile with an empty summary reads just "liked
    // you 5 minutes ago" with no leading separator.
    val row = memberRow(photo, name, listOf(memberSummary(item), "liked you ${ago(item["likedAt"])}").filter(String::isNotBlank).joinToString(" · "))
    row.setOnClickListener { showPublicProfileDetails(item) }
    row.addView(primaryButton("Like back") {
        api.call("likeProfile", mapOf("uid" to item["uid"]), { result ->
            val matchId = result["matchId"]?.toString()
            // The celebration is shown only when the server reports a match and also sends a
            // matchId; the list is reloaded in either case.
            if (result["matched"] == true && matchId != null) showMatchCelebration(name, matchId, photo.orEmpty())
            reload()
        }, { error ->
            if (isInsufficientCoinsError(error)) showInsufficientCoinsDialog(message = userFacingError(error, "You need more coins to like back."), onInsufficientCoins = coinStore)
            else showError("Could not like $name back", error)
        })
    })
    host.addView(row)
}

internal fun MainActivity.loadChatInbox(host: LinearLayout) {
    // The search text is read before the views are cleared, so rebuilding the inbox keeps what the
    // member had typed.
    val query = host.findViewWithTag<EditText>("chatSearch")?.text?.toString().orEmpty()
    host.removeAllViews()
    host.addView(label("Chats", 24, ink, true))
    val search = input("Search by name").apply { tag = "chatSearch"; setText(query) }
    val threadList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    host.addView(search)
    host.addView(threadList)
    // The loaded threads are kept in a shared reference that starts empty; the search watcher and
    // the load callback both filter from it.
    val conversations = Ref.ObjectRef<List<Map<*, *>>>().apply { element = emptyList() }
    search.addTextChangedListener(ChatSearchWatcher(search, threadList, conversations, this))
    // Published on the activity so other code can reload this inbox while it is the visible one.
    visibleChatInboxRefresh = ChatInboxRetry(host, this)
    api.call("getMatches", onSuccess = ChatInboxLoaded(conversations, this, search, threadList), onFailure = ChatInboxLoadFailed(host, this))
}

internal fun renderThreads(search: EditText, threadList: LinearLayout, conversations: Ref.ObjectRef<List<Map<*, *>>>, activity: MainActivity, query: String = search.text.toString()) {
    threadList.removeAllViews()
    val wanted = query.trim()
    // The filter is a case-insensitive substring match on the name; an empty query matches every
    // thread.
    val shown = conversations.element.filter { it["name"]?.toString().orEmpty().contains(wanted, ignoreCase = true) }
    // The empty-inbox card takes priority, so "No chats found" is shown only when threads exist
    // but none match, for example when "ann" is searched and only "Mark" is loaded.
    if (conversations.element.isEmpty()) threadList.addView(activity.card("No conversations yet", "When you and a match exchange messages, your chats appear here."))
    else if (shown.isEmpty()) threadList.addView(activity.card("No chats found", "No conversation matches “$wanted”."))
    shown.forEach { thread ->
        val name = thread["name"]?.toString() ?: "Member"
        val photo = thread["photoUrl"]?.toString()
        val unread = (thread["unreadCount"] as? Number)?.toInt() ?: 0
        // The unread count is added only when it is above zero; a missing or non-numeric count
        // counts as zero.
        val detail = "${thread["messageCount"]} messages · ${ago(thread["lastMessageAt"])}" + if (unread > 0) " · $unread unread" else ""
        threadList.addView(activity.memberRow(photo, name, detail).apply {
            setOnClickListener { activity.openChat(thread["matchId"].toString(), name, photo, memberSummary(thread), 2, thread["direct"] == true) }
        })
    }
}
