/*
 * Stand-in for the Ralmenix server's home actions: presence heartbeats and the members online now,
 * the member's notifications (kept in StubSocial) with their read flags and unread counts, and
 * starting a chat with a member who is online.
 */
package com.ralmenix.stubs

object StubHome : StubArea {
    /** A member counts as online this long after their last heartbeat. */
    const val ONLINE_WINDOW_MS = 5 * 60_000L

    private fun lastActiveAt(member: Member) = (member.profile["lastActiveAt"] as? Number)?.toLong() ?: 0L

    override fun install() {
        StubServer.call("recordPresence") { req ->
            val now = StubServer.now()
            req.member().profile["lastActiveAt"] = now
            mapOf("lastActiveAt" to now)
        }
        // Approved members other than the caller (and those blocked either way) with a heartbeat in the window, latest first.
        StubServer.call("listOnlineMembers") { req ->
            val me = req.member()
            val since = StubServer.now() - ONLINE_WINDOW_MS
            val online = StubServer.members.values.filter {
                it.uid != me.uid && !StubSocial.blocked(me.uid, it.uid) && lastActiveAt(it) >= since &&
                    it.profile["livenessStatus"] == "verified" && it.profile["accountStatus"] == "active"
            }
            mapOf("items" to online.sortedByDescending(::lastActiveAt).map { StubDiscovery.card(it, me) })
        }
        // The member's notifications, newest first; an optional "type" keeps only that type.
        StubServer.call("listNotifications") { req ->
            val uid = req.member().uid
            val type = req.text("type")
            val mine = StubSocial.notifications.asReversed().filter { it.uid == uid && (type.isEmpty() || it.type == type) }.sortedByDescending { it.at }
            mapOf(
                "items" to mine.map { mapOf("id" to it.id, "title" to it.title, "body" to it.body, "read" to it.read, "type" to it.type, "createdAt" to it.at) },
                "unreadCount" to mine.count { !it.read },
                "unreadActivityCount" to mine.count { !it.read && it.type != "message" },
            )
        }
        StubServer.call("markNotificationsRead") { req ->
            val uid = req.member().uid
            val ids = (req.body["ids"] as? List<*>).orEmpty().map { it.toString() }.toSet()
            val marked = StubSocial.notifications.filter { it.uid == uid && it.id in ids && !it.read }.onEach { it.read = true }
            mapOf("marked" to marked.size)
        }
        // Reuses the pair's conversation, else opens a direct chat request from the caller.
        StubServer.call("startChatWithMember") { req ->
            val me = req.member()
            val other = StubServer.members[req.text("uid")]?.takeIf { it.uid != me.uid } ?: throw StubError(404, "This member is no longer available.")
            if (StubSocial.blocked(me.uid, other.uid)) throw StubError(403, "You can no longer reach this member.")
            val match = StubSocial.matchBetween(me.uid, other.uid) ?: StubSocial.addMatch(me.uid, other.uid, direct = true)
            mapOf("matchId" to match.id, "isDirect" to match.direct)
        }
    }
}
