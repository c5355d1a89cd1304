/*
 * Stand-in for the Ralmenix server's chats: each match's messages as the sender's device encrypted
 * them (it never sees plain text), their delivery and read times, chat requests, the partner's
 * presence and chat key, direct chats paid through StubCoins, contact-rule violations, deleted and
 * unsent messages, reports with their evidence, blocks and contact-sharing requests.
 */
package com.ralmenix.stubs

object StubChat : StubArea {
    const val PAGE = 50
    const val EVIDENCE_LIMIT = 500
    const val CONTACT_SHARE_DAYS = 90L
    private const val DAY = 86_400_000L

    /** A message as sent: [ciphertext] and [iv], or plain [text] for history from before encryption. */
    class Message(
        val id: Long, val matchId: String, val senderUid: String, val kind: String, val ciphertext: String?, val iv: String?,
        val text: String?, val requestId: String?, val createdAt: Long,
    ) {
        var deliveredAt: Long? = null
        var readAt: Long? = null
        var unsent = false
        val deletedFor = HashSet<String>()
        fun visibleTo(uid: String) = !unsent && uid !in deletedFor
    }

    class ContactShare(val requestedBy: String, var status: String = "pending")

    val messages = ArrayList<Message>()
    val violations = ArrayList<Map<String, Any?>>()
    val reports = ArrayList<Map<String, Any?>>()
    private val contactShares = HashMap<String, ContactShare>()
    private val paidDirectChats = HashSet<String>()
    private var lastId = 0L

    override fun reset() {
        messages.clear(); violations.clear(); reports.clear(); contactShares.clear(); paidDirectChats.clear()
        lastId = 0
    }

    fun add(match: StubSocial.Match, senderUid: String, kind: String, ciphertext: String?, iv: String?, text: String? = null, requestId: String? = null) =
        synchronized(StubServer) {
            Message(++lastId, match.id, senderUid, kind, ciphertext, iv, text, requestId, StubServer.now()).also {
                messages += it
                match.lastActivityAt = it.createdAt
            }
        }

    private fun item(m: Message): Map<String, Any?> = mapOf(
        "id" to m.id, "senderUid" to m.senderUid, "kind" to m.kind, "createdAt" to m.createdAt, "deliveredAt" to m.deliveredAt, "readAt" to m.readAt,
    ) + if (m.ciphertext == null) mapOf("text" to m.text) else mapOf("ciphertext" to m.ciphertext, "iv" to m.iv, "encryptionVersion" to 1)

    private fun visible(match: StubSocial.Match, uid: String) = messages.filter { it.matchId == match.id && it.visibleTo(uid) }

    /** Days until contact sharing opens, counted from when both members had written; null while one has not. */
    private fun contactShareDaysRemaining(match: StubSocial.Match, uid: String): Long? {
        val firsts = listOf(uid, match.other(uid)).map { who -> messages.filter { it.matchId == match.id && it.senderUid == who }.minOfOrNull { it.createdAt } ?: return null }
        return ((firsts.max() + CONTACT_SHARE_DAYS * DAY - StubServer.now() + DAY - 1) / DAY).coerceAtLeast(0L)
    }

    /** The signed-in member and the match of the request's chatId. */
    private fun chat(req: StubRequest): Pair<Member, StubSocial.Match> = req.member().let { it to StubSocial.matchFor(req.text("chatId"), it.uid) }

    private fun awaitingAnswerOf(match: StubSocial.Match, uid: String) = match.requestStatus == "pending" && match.requestedBy != uid

    override fun install() {
        StubServer.call("getChatPeerKey") { req ->
            val (me, match) = chat(req)
            val keys = StubServer.members[match.other(me.uid)]?.let(StubProfiles::chatKeys).orEmpty()
            mapOf("peerUid" to match.other(me.uid), "publicKey" to keys.lastOrNull(), "historicalPublicKeys" to keys.dropLast(1))
        }
        StubServer.call("getChatMessages") { req ->
            val (me, match) = chat(req)
            val after = req.text("afterId").toLongOrNull() ?: 0L
            val newer = visible(match, me.uid).filter { it.id > after }
            val page = newer.take(PAGE)
            // Fetching delivers the partner's messages; they count as read unless hidden behind an unanswered request.
            page.filter { it.senderUid != me.uid }.forEach {
                if (it.deliveredAt == null) it.deliveredAt = StubServer.now()
                if (it.readAt == null && !awaitingAnswerOf(match, me.uid)) it.readAt = StubServer.now()
            }
            mapOf(
                "items" to page.map(::item),
                "receipts" to visible(match, me.uid).filter { it.senderUid == me.uid }.map { mapOf("id" to it.id, "deliveredAt" to it.deliveredAt, "readAt" to it.readAt) },
                "nextAfterId" to if (newer.size > PAGE) page.last().id else null,
                "peerLastActiveAt" to StubServer.members[match.other(me.uid)]?.profile?.get("lastActiveAt"),
                "chatRequest" to match.requestStatus?.let { mapOf("status" to it, "requestedByMe" to (match.requestedBy == me.uid)) },
            )
        }
        StubServer.call("getChatHistory") { req ->
            val (me, match) = chat(req)
            val before = req.text("beforeId").toLongOrNull()
            val older = visible(match, me.uid).filter { before == null || it.id < before }
            val page = older.takeLast(PAGE)
            mapOf("items" to page.map(::item), "nextBeforeId" to if (older.size > PAGE) page.first().id else null)
        }
        StubServer.call("sendChatMessage") { req ->
            val (me, match) = chat(req)
            if (req.text("ciphertext").isEmpty() || req.text("iv").isEmpty()) throw StubError(400, "Messages must be end-to-end encrypted.")
            if (awaitingAnswerOf(match, me.uid)) throw StubError(403, "Accept the chat request before replying.")
            val requestId = req.text("requestId").ifEmpty { null }
            if (requestId == null || messages.none { it.senderUid == me.uid && it.requestId == requestId }) {
                // A direct chat is paid with its first message, unless the member has Ralmenix Plus.
                if (match.direct && match.requestedBy == me.uid && match.id !in paidDirectChats && !StubCoins.subscribed(me.uid)) {
                    StubCoins.spend(me.uid, StubCoins.DIRECT_CHAT_COST, "a direct chat")
                    paidDirectChats += match.id
                }
                add(match, me.uid, req.text("kind").ifEmpty { "text" }, req.text("ciphertext"), req.text("iv"), requestId = requestId)
            }
            mapOf("sent" to true, "chatRequestStatus" to match.requestStatus)
        }
        StubServer.call("recordContactViolation") { req ->
            val (me, match) = chat(req)
            violations += mapOf("uid" to me.uid, "chatId" to match.id, "reason" to req.text("reason"), "confidence" to req.text("confidence"), "at" to StubServer.now())
            mapOf("recorded" to true)
        }
        StubServer.call("respondChatRequest") { req ->
            val (me, match) = chat(req)
            if (!awaitingAnswerOf(match, me.uid)) throw StubError(409, "There is no chat request to answer.")
            when (req.text("decision")) {
                "accept" -> match.requestStatus = "accepted"
                "block" -> { match.requestStatus = "blocked"; StubSocial.blocks += me.uid to match.other(me.uid) }
                else -> throw StubError(400, "Accept or block the request.")
            }
            mapOf("chatRequestStatus" to match.requestStatus)
        }
        StubServer.call("removeChatMessage") { req ->
            val (me, match) = chat(req)
            val message = visible(match, me.uid).firstOrNull { it.id.toString() == req.text("messageId") } ?: throw StubError(404, "This message no longer exists.")
            when (req.text("scope")) {
                "delete" -> message.deletedFor += me.uid
                "unsend" -> if (message.senderUid == me.uid) message.unsent = true else throw StubError(403, "You can only unsend your own messages.")
                else -> throw StubError(400, "Choose delete or unsend.")
            }
            mapOf("removed" to true)
        }
        StubServer.call("reportMember") { req ->
            val (me, match) = chat(req)
            val evidence = req.body["transcript"] as? List<*>
            if ((evidence?.size ?: 0) > EVIDENCE_LIMIT) throw StubError(413, "A report can attach at most $EVIDENCE_LIMIT messages.")
            reports += mapOf("reporter" to me.uid, "reported" to match.other(me.uid), "chatId" to match.id, "reason" to req.text("reason"), "evidence" to evidence, "at" to StubServer.now())
            mapOf("reported" to true)
        }
        StubServer.call("blockMember") { req ->
            val (me, match) = chat(req)
            StubSocial.blocks += me.uid to match.other(me.uid)
            mapOf("blocked" to true)
        }
        StubServer.call("deleteChatHistory") { req ->
            val (me, match) = chat(req)
            visible(match, me.uid).forEach { it.deletedFor += me.uid }
            mapOf("deleted" to true)
        }
        StubServer.call("deleteAllChatHistory") { req ->
            val me = req.member()
            messages.filter { m -> StubSocial.matches.any { it.id == m.matchId && it.has(me.uid) } }.forEach { it.deletedFor += me.uid }
            mapOf("deleted" to true)
        }
        StubServer.call("getContactShareStatus") { req ->
            val (me, match) = chat(req)
            val share = contactShares[match.id]
            val daysRemaining = contactShareDaysRemaining(match, me.uid)
            mapOf(
                "status" to share?.status, "requestedByMe" to (share?.requestedBy == me.uid), "eligible" to (daysRemaining == 0L),
                "needsBothToMessage" to (daysRemaining == null), "daysRemaining" to daysRemaining,
                "contacts" to if (share?.status == "accepted") listOf(me.uid, match.other(me.uid)).associateWith { StubServer.members[it]?.email } else null,
            )
        }
        StubServer.call("requestContactShare") { req ->
            val (me, match) = chat(req)
            if (contactShares[match.id] != null) throw StubError(409, "A contact-sharing request already exists for this chat.")
            if (contactShareDaysRemaining(match, me.uid) != 0L) throw StubError(403, "Contact sharing opens after $CONTACT_SHARE_DAYS days of chatting.")
            contactShares[match.id] = ContactShare(me.uid)
            StubSocial.notify(match.other(me.uid), "contact_share", "Contact-sharing request", "${StubProfiles.name(me)} would like to share verified emails.")
            mapOf("status" to "pending")
        }
        StubServer.call("respondContactShare") { req ->
            val (me, match) = chat(req)
            val share = contactShares[match.id]?.takeIf { it.status == "pending" && it.requestedBy != me.uid }
                ?: throw StubError(409, "There is no contact-sharing request to answer.")
            when (req.text("decision")) {
                "accept" -> {
                    if (listOf(me.uid, match.other(me.uid)).any { StubServer.members[it]?.emailVerified != true }) {
                        throw StubError(409, "Both members need a verified email to share it.")
                    }
                    share.status = "accepted"
                }
                "decline" -> share.status = "declined"
                else -> throw StubError(400, "Accept or decline the request.")
            }
            mapOf("status" to share.status)
        }
    }
}
