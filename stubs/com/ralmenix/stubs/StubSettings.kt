/*
 * Stand-in for the Ralmenix server's settings actions: discovery and notification preferences, the
 * saved approximate location, data exports, deactivation and deletion requests, and support
 * tickets. Support staff answer tickets through the staff action `answerTicket`.
 */
package com.ralmenix.stubs

object StubSettings : StubArea {
    private val preferences = HashMap<String, MutableMap<String, Any?>>()
    private val notifications = HashMap<String, MutableMap<String, Any?>>()
    val tickets = ArrayList<MutableMap<String, Any?>>()
    private val LOCATIONS = setOf("any", "same_state", "same_lga")
    private val NOTIFICATIONS = listOf("matches", "messages", "likes", "news")

    override fun reset() {
        preferences.clear(); notifications.clear(); tickets.clear()
    }

    /** The member's discovery and privacy preferences (defaults until saved). */
    fun preferences(member: Member): MutableMap<String, Any?> = preferences.getOrPut(member.uid) {
        linkedMapOf("showMe" to (member.profile["interestedIn"] ?: "Men"), "minAge" to 18, "maxAge" to 60, "distanceMiles" to 50,
            "location" to "any", "photosOnly" to false, "browseInvisibly" to false, "publicProfile" to true, "language" to "English")
    }

    fun notificationPreferences(member: Member): MutableMap<String, Any?> =
        notifications.getOrPut(member.uid) { NOTIFICATIONS.associateWithTo(LinkedHashMap<String, Any?>()) { true } }

    @Suppress("UNCHECKED_CAST")
    private fun StubRequest.map(key: String): Map<String, Any?> = body[key] as? Map<String, Any?> ?: throw StubError(400, "The $key are missing.")

    private fun endSessions(member: Member, status: String): Map<String, Any?> {
        member.profile["accountStatus"] = status
        StubServer.sessions.values.removeAll { it == member.uid }
        return mapOf("accountStatus" to status)
    }

    private fun ticket(req: StubRequest, member: Member?): MutableMap<String, Any?> =
        tickets.firstOrNull { it["id"] == req.text("ticketId") && (member == null || it["uid"] == member.uid) } ?: throw StubError(404, "No such ticket.")

    @Suppress("UNCHECKED_CAST")
    private fun addMessage(ticket: MutableMap<String, Any?>, from: String, text: String): Map<String, Any?> {
        if (text.isBlank()) throw StubError(400, "Enter a message.")
        (ticket["messages"] as MutableList<Map<String, Any?>>) += mapOf("from" to from, "text" to text, "createdAt" to StubServer.now())
        ticket["status"] = if (from == "support") "answered" else "open"
        return ticket - "uid"
    }

    override fun install() {
        StubServer.call("getMemberPreferences") { req ->
            val member = req.member()
            mapOf("preferences" to preferences(member), "locationSaved" to (member.profile["location"] != null),
                "locationName" to listOfNotNull(member.profile["city"], member.profile["country"]).joinToString(", "))
        }
        StubServer.call("updateMemberPreferences") { req ->
            val given = req.map("preferences")
            fun int(key: String, range: IntRange) = (given[key] as? Int)?.takeIf { it in range }
            val min = int("minAge", 18..99); val max = int("maxAge", 18..99)
            if (min == null || max == null || min > max) throw StubError(400, "Choose an age range between 18 and 99.")
            if (int("distanceMiles", 1..500) == null) throw StubError(400, "Choose a distance between 1 and 500 miles.")
            if (given["showMe"] !in listOf("Men", "Women")) throw StubError(400, "Choose who to show.")
            if (given["location"] !in LOCATIONS) throw StubError(400, "Choose a location scope.")
            if (listOf("photosOnly", "browseInvisibly", "publicProfile").any { given[it] !is Boolean }) throw StubError(400, "The privacy choices are missing.")
            if (given["language"] != "English") throw StubError(400, "English is the only language available.")
            mapOf("preferences" to preferences(req.member()).apply { putAll(given) })
        }
        StubServer.call("updateLocation") { req ->
            val member = req.member()
            val latitude = (req.body["latitude"] as? Number)?.toDouble()?.takeIf { it in -90.0..90.0 }
            val longitude = (req.body["longitude"] as? Number)?.toDouble()?.takeIf { it in -180.0..180.0 }
            if (latitude == null || longitude == null) throw StubError(400, "The location is not valid.")
            // Approximate: rounded to about a kilometre.
            member.profile["location"] = mapOf("latitude" to Math.round(latitude * 100) / 100.0, "longitude" to Math.round(longitude * 100) / 100.0)
            mapOf("location" to member.profile["location"])
        }
        StubServer.call("getNotificationPreferences") { req -> mapOf("preferences" to notificationPreferences(req.member())) }
        StubServer.call("updateNotificationPreferences") { req ->
            val given = req.map("preferences")
            if (given.keys != NOTIFICATIONS.toSet() || given.values.any { it !is Boolean }) throw StubError(400, "The notification choices are not valid.")
            mapOf("preferences" to notificationPreferences(req.member()).apply { putAll(given) })
        }
        StubServer.call("requestDataExport") { req ->
            val member = req.member()
            val data = mapOf("profile" to StubProfiles.profileReply(member), "preferences" to preferences(member),
                "notificationPreferences" to notificationPreferences(member), "supportTickets" to tickets.filter { it["uid"] == member.uid })
            mapOf("downloadUrl" to StubServer.storeFile(StubServer.toJson(data).toByteArray(), "json"))
        }
        StubServer.call("deactivateAccount") { req -> endSessions(req.member(), "deactivated") }
        StubServer.call("requestAccountDeletion") { req ->
            req.member().also { it.profile["deletionRequestedAt"] = StubServer.now() }.let { endSessions(it, "deletion_requested") }
        }
        StubServer.call("createSupportTicket") { req ->
            val member = req.member()
            if (req.text("subject").isBlank()) throw StubError(400, "Enter a subject.")
            val ticket = mutableMapOf<String, Any?>("id" to StubServer.newId("t"), "uid" to member.uid, "subject" to req.text("subject"),
                "createdAt" to StubServer.now(), "messages" to ArrayList<Map<String, Any?>>())
            addMessage(ticket, "member", req.text("message")).also { tickets += ticket }
        }
        StubServer.call("listSupportTickets") { req ->
            val uid = req.member().uid
            mapOf("items" to tickets.filter { it["uid"] == uid }.reversed().map { it - "uid" })
        }
        StubServer.call("replySupportTicket") { req -> req.member().let { addMessage(ticket(req, it), "member", req.text("message")) } }
        // Support staff answer a ticket: {"ticketId": "...", "message": "..."}.
        StubServer.staff("answerTicket") { req -> addMessage(ticket(req, null), "support", req.text("message")) }
    }
}
