/*
 * Stand-in for the Ralmenix server's record of what members do to each other: likes, passes,
 * matches (a mutual like, or a direct chat opened with coins), blocks and the notifications these
 * make. The discovery, matches, chat and home areas read and write it; it has no actions itself.
 */
package com.ralmenix.stubs

object StubSocial : StubArea {
    class Like(val from: String, val to: String, val at: Long, val superLike: Boolean = false)

    /** A conversation between [a] and [b]; a direct one starts as a chat request from [requestedBy]. */
    class Match(val id: String, val a: String, val b: String, val createdAt: Long, val direct: Boolean = false, val requestedBy: String? = null) {
        /** For a direct chat: "pending", "accepted" or "blocked"; null for a mutual match. */
        var requestStatus: String? = if (direct) "pending" else null
        var lastActivityAt: Long = createdAt
        fun has(uid: String) = uid == a || uid == b
        fun other(uid: String) = if (uid == a) b else a
    }

    class Notification(val id: String, val uid: String, val type: String, val title: String, val body: String, val at: Long, var read: Boolean = false)

    val likes = ArrayList<Like>()
    val passes = ArrayList<Pair<String, String>>()
    val matches = ArrayList<Match>()
    val blocks = HashSet<Pair<String, String>>()
    val notifications = ArrayList<Notification>()

    override fun install() {}

    override fun reset() {
        likes.clear(); passes.clear(); matches.clear(); blocks.clear(); notifications.clear()
    }

    fun liked(from: String, to: String) = likes.any { it.from == from && it.to == to }

    fun blocked(a: String, b: String) = (a to b) in blocks || (b to a) in blocks

    fun matchBetween(a: String, b: String): Match? = matches.firstOrNull { it.has(a) && it.has(b) }

    fun addMatch(a: String, b: String, direct: Boolean = false): Match =
        Match(StubServer.newId("m"), a, b, StubServer.now(), direct, if (direct) a else null).also { matches += it }

    /** The match [id] as [uid] may see it: 404 when there is none, 403 when it is not theirs or blocked. */
    fun matchFor(id: String, uid: String): Match {
        val match = matches.firstOrNull { it.id == id } ?: throw StubError(404, "This conversation no longer exists.")
        if (!match.has(uid) || blocked(match.a, match.b)) throw StubError(403, "You can no longer reach this member.")
        return match
    }

    fun notify(uid: String, type: String, title: String, body: String) {
        notifications += Notification(StubServer.newId("n"), uid, type, title, body, StubServer.now())
    }
}
