/*
 * Stand-in for the Ralmenix server's discovery: the daily suggestions, discovery by the member's
 * filters, likes, passes and rewinds, matches, incoming likes and the chat list, all computed from
 * the members, the shared StubSocial record and StubChat's messages; coins and credits are charged
 * through StubCoins.
 * Staff action `like` makes one member like another, as that member would in the app.
 */
package com.ralmenix.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object StubDiscovery : StubArea {
    const val FREE_LIKES_PER_DAY = 10
    const val LIKE_COST = 5
    const val FREE_REWINDS_PER_DAY = 1
    /** Unanswered incoming likes shown without a fan unlock: the oldest ones. */
    const val FREE_LIKES_SHOWN = 2
    const val DAILY_PICKS = 5
    const val INACTIVE_AFTER_MS = 7 * 24 * 3600_000L

    /** Free rewinds used, by member. */
    private val rewinds = HashMap<String, MutableList<Long>>()
    /** (member, liker) pairs the member unlocked with a fan unlock. */
    private val unlocked = HashSet<Pair<String, String>>()

    override fun reset() {
        rewinds.clear(); unlocked.clear()
    }

    private fun day(at: Long): LocalDate = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun approved(m: Member) =
        m.profile["profileComplete"] == true && m.profile["livenessStatus"] == "verified" && m.profile["accountStatus"] == "active"

    private fun active(req: StubRequest): Member = req.member().also {
        if (!approved(it)) throw StubError(403, "Discovery opens once your profile is approved and your account is active.")
    }

    private fun target(uid: String): Member = StubServer.members[uid]?.takeIf(::approved) ?: throw StubError(404, "This member is no longer available.")

    private fun wanted(showMe: String?, gender: Any?) = when (showMe) {
        "Men" -> gender == "Man" || gender == "Trans Man"
        "Women" -> gender == "Woman" || gender == "Trans Woman"
        else -> true
    }

    /** Where [m] is for a location scope: country and state, plus the local area for "same_lga". */
    private fun place(m: Member, scope: String): List<Any?> {
        val location = m.profile["location"] as? Map<*, *>
        val state = location?.get("state") ?: m.profile["city"]
        return listOf(m.profile["country"], state) + if (scope == "same_lga") listOf(location?.get("lga") ?: m.profile["city"]) else emptyList()
    }

    /** Approved members [me] has not liked, passed or blocked, who fit [filters] (or just the interest). */
    private fun candidates(me: Member, filters: Map<String, Any?>): List<Member> {
        val showMe = filters["showMe"]?.toString() ?: me.profile["interestedIn"]?.toString()
        val ages = ((filters["minAge"] as? Number)?.toInt() ?: 18)..((filters["maxAge"] as? Number)?.toInt() ?: 99)
        val scope = filters["location"]?.toString() ?: "any"
        return StubServer.members.values.filter { m ->
            m.uid != me.uid && approved(m) && wanted(showMe, m.profile["gender"]) && (StubProfiles.age(m) ?: 0) in ages &&
                (scope == "any" || place(m, scope) == place(me, scope)) && (filters["photosOnly"] != true || StubProfiles.photos(m).isNotEmpty()) &&
                !StubSocial.liked(me.uid, m.uid) && (me.uid to m.uid) !in StubSocial.passes && !StubSocial.blocked(me.uid, m.uid)
        }
    }

    /** [m] as other members see it. */
    fun card(m: Member, me: Member): Map<String, Any?> =
        StubProfiles.profileReply(m).filterKeys { it != "email" } + ("matchId" to StubSocial.matchBetween(me.uid, m.uid)?.id)

    /** [me] likes [other]: free up to FREE_LIKES_PER_DAY a day, then LIKE_COST coins; a like back makes a match. */
    fun like(me: Member, other: Member, superLike: Boolean = false): Map<String, Any?> {
        if (other.uid == me.uid) throw StubError(400, "You cannot like your own profile.")
        if (StubSocial.blocked(me.uid, other.uid)) throw StubError(403, "You can no longer reach this member.")
        val now = StubServer.now()
        if (!StubSocial.liked(me.uid, other.uid)) {
            if (StubSocial.likes.count { it.from == me.uid && day(it.at) == day(now) } >= FREE_LIKES_PER_DAY) StubCoins.spend(me.uid, LIKE_COST, "another like today")
            StubSocial.likes += StubSocial.Like(me.uid, other.uid, now, superLike)
            StubSocial.notify(other.uid, "like", "New like", "Someone liked your profile. Like them back to match.")
        }
        val match = if (!StubSocial.liked(other.uid, me.uid)) null else StubSocial.matchBetween(me.uid, other.uid) ?: StubSocial.addMatch(me.uid, other.uid).also {
            StubSocial.notify(me.uid, "match", "It's a match!", "You and ${StubProfiles.name(other)} liked each other.")
            StubSocial.notify(other.uid, "match", "It's a match!", "You and ${StubProfiles.name(me)} liked each other.")
        }
        return mapOf("liked" to true, "matched" to (match != null), "matchId" to match?.id)
    }

    private fun conversation(match: StubSocial.Match, me: Member): Map<String, Any?>? {
        val other = StubServer.members[match.other(me.uid)] ?: return null
        val said = StubChat.messages.filter { it.matchId == match.id && it.visibleTo(me.uid) }
        return card(other, me) + mapOf(
            "matchId" to match.id, "direct" to match.direct, "requestStatus" to match.requestStatus, "requestedByMe" to (match.requestedBy == me.uid),
            "lastActivityAt" to match.lastActivityAt, "messageCount" to said.size, "lastMessageAt" to said.maxOfOrNull { it.createdAt },
            "unreadCount" to said.count { it.senderUid != me.uid && it.readAt == null },
        )
    }

    override fun install() {
        StubServer.call("getDailyLikes") { req ->
            val me = active(req)
            mapOf("date" to req.text("date"), "profiles" to candidates(me, emptyMap()).take(DAILY_PICKS).map { card(it, me) })
        }
        StubServer.call("getDiscoveryProfiles") { req ->
            val me = active(req)
            mapOf("profiles" to candidates(me, req.body).take(20).map { card(it, me) })
        }
        StubServer.call("likeProfile") { req -> like(active(req), target(req.text("uid")), req.body["superLike"] == true) }
        StubServer.call("passProfile") { req ->
            val me = active(req)
            val other = target(req.text("uid"))
            StubSocial.passes.remove(me.uid to other.uid)
            StubSocial.passes += me.uid to other.uid
            mapOf("passed" to true)
        }
        // The member's last pass comes back: free FREE_REWINDS_PER_DAY a day, then one rewind credit each.
        StubServer.call("rewindProfile") { req ->
            val me = active(req)
            val pass = StubSocial.passes.lastOrNull { it.first == me.uid && it.second == req.text("uid") } ?: throw StubError(404, "There is no pass to rewind.")
            val used = rewinds.getOrPut(me.uid) { ArrayList() }
            val now = StubServer.now()
            if (used.count { day(it) == day(now) } < FREE_REWINDS_PER_DAY) used += now
            else if (!StubCoins.useCredit(me.uid, "rewind")) throw StubError(402, "Your free rewind today is used and you have no rewind credits.")
            StubSocial.passes.remove(pass)
            mapOf("rewound" to true, "uid" to pass.second)
        }
        // Matches and direct chats, active or inactive by their last activity; the chat list reads them too.
        StubServer.call("getMatches") { req ->
            val me = req.member()
            val rows = StubSocial.matches.filter { it.has(me.uid) && !StubSocial.blocked(it.a, it.b) && it.requestStatus != "blocked" }
                .mapNotNull { conversation(it, me) }.sortedByDescending { it["lastActivityAt"] as Long }
            val (active, inactive) = rows.partition { it["lastActivityAt"] as Long >= StubServer.now() - INACTIVE_AFTER_MS }
            mapOf("active" to active, "inactive" to inactive)
        }
        // Likes the member has not answered, newest first; past the oldest FREE_LIKES_SHOWN they stay locked until a fan unlock credit opens one.
        StubServer.call("getIncomingLikes") { req ->
            val me = req.member()
            val likes = StubSocial.likes.filter {
                it.to == me.uid && !StubSocial.liked(me.uid, it.from) && (me.uid to it.from) !in StubSocial.passes &&
                    !StubSocial.blocked(me.uid, it.from) && StubServer.members[it.from] != null
            }.sortedBy { it.at }
            val limit = (req.body["limit"] as? Number)?.toInt()
            val items = likes.withIndex().reversed().take(limit ?: likes.size).map { (index, like) ->
                // Only the full page (no limit) spends fan-unlock credits on locked likes.
                if (limit == null && index >= FREE_LIKES_SHOWN && (me.uid to like.from) !in unlocked && StubCoins.useCredit(me.uid, "fan_unlock")) unlocked += me.uid to like.from
                if (index < FREE_LIKES_SHOWN || (me.uid to like.from) in unlocked) card(StubServer.members.getValue(like.from), me) + mapOf("likedAt" to like.at, "superLike" to like.superLike, "locked" to false)
                else mapOf("likedAt" to like.at, "locked" to true)
            }
            mapOf("items" to items, "total" to likes.size)
        }
        StubServer.call("unmatch") { req ->
            StubSocial.matches.remove(StubSocial.matchFor(req.text("matchId"), req.member().uid))
            mapOf("unmatched" to true)
        }
        // {"from": email, "to": email}: the first member likes the second.
        StubServer.staff("like") { req ->
            val (from, to) = listOf("from", "to").map { StubServer.memberByEmail(req.text(it)) ?: throw StubError(404, "No member has the email ${req.text(it)}.") }
            like(from, to)
        }
    }
}
