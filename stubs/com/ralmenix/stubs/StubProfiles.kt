/*
 * Stand-in for the Ralmenix server's profile actions: the member's own profile (getMyProfile), the
 * profile setup upload with its live photo, the chat keys members publish, and the review that the
 * real service's moderators do, offered here as the staff action `review`. Review never happens by
 * itself.
 */
package com.ralmenix.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.Period
import javax.imageio.ImageIO

object StubProfiles : StubArea {
    const val PHOTO_LIMIT = 10_485_760

    /** Profile keys that stay on the server. */
    private val PRIVATE = setOf("chatKeys", "photos")

    /** The setup answers that make a profile complete, besides the live photo. */
    private val SETUP_ANSWERS = listOf("name", "city", "country")

    @Suppress("UNCHECKED_CAST")
    fun photos(member: Member): MutableList<MutableMap<String, Any?>> =
        member.profile.getOrPut("photos") { ArrayList<MutableMap<String, Any?>>() } as MutableList<MutableMap<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    fun chatKeys(member: Member): MutableList<String> = member.profile.getOrPut("chatKeys") { ArrayList<String>() } as MutableList<String>

    fun age(member: Member): Int? = (member.profile["birthDate"] as? String)?.let { Period.between(LocalDate.parse(it), LocalDate.now()).years }

    fun name(member: Member): String = member.profile["name"]?.toString() ?: member.displayName

    /** Checks and keeps a JPEG photo, returning its photo entry. */
    fun addPhoto(member: Member, bytes: ByteArray?): MutableMap<String, Any?> {
        if (bytes == null || bytes.isEmpty()) throw StubError(400, "Add a photo to continue.")
        if (bytes.size > PHOTO_LIMIT) throw StubError(413, "Photos must be smaller than 10 MB.")
        if (bytes.size < 3 || bytes[0] != 0xFF.toByte() || bytes[1] != 0xD8.toByte()) throw StubError(400, "Photos must be JPEG images.")
        return mutableMapOf<String, Any?>("id" to StubServer.newId("p"), "photoUrl" to StubServer.storeFile(bytes, "jpg")).also { photos(member) += it }
    }

    /** The member's profile as getMyProfile and the other members' views read it. */
    fun profileReply(member: Member): Map<String, Any?> {
        val profile = member.profile
        val photos = photos(member)
        return profile.filterKeys { it !in PRIVATE } + mapOf(
            "uid" to member.uid, "email" to member.email, "name" to name(member), "age" to age(member),
            "educationLevel" to profile["education"], "photoUrl" to photos.firstOrNull()?.get("photoUrl"), "photos" to photos.toList(),
            "profileComplete" to (profile["profileComplete"] == true), "livenessStatus" to (profile["livenessStatus"] ?: "none"),
            "accountStatus" to (profile["accountStatus"] ?: "pending"), "profileStatus" to (profile["profileStatus"] ?: "active"),
        )
    }

    override fun install() {
        StubServer.call("getMyProfile") { req -> profileReply(req.member()) }
        StubServer.call("saveProfile") { req ->
            val member = req.member()
            val answers = req.body.filterKeys { it in SETUP_ANSWERS || it in StubAccounts.PROFILE_ANSWERS }
            SETUP_ANSWERS.firstOrNull { answers[it]?.toString().isNullOrBlank() }?.let { throw StubError(400, "The profile is missing its $it.") }
            photos(member).clear()
            addPhoto(member, req.parts["photo"])
            member.profile.putAll(answers)
            member.profile.putAll(mapOf("profileComplete" to true, "livenessStatus" to "pending", "accountStatus" to "pending", "profileStatus" to "active"))
            profileReply(member)
        }
        StubServer.call("registerChatKey") { req ->
            val member = req.member()
            val key = req.text("publicKey").ifBlank { throw StubError(400, "The chat key is missing.") }
            val keys = chatKeys(member)
            if (keys.lastOrNull() != key) keys += key
            mapOf("registered" to true)
        }
        // Moderation: {"email": "...", "photo": "approve" | "reject", "account": "approve" | "reject"}.
        StubServer.staff("review") { req ->
            val member = StubServer.memberByEmail(req.text("email")) ?: throw StubError(404, "No member has that email.")
            when (req.text("photo")) { "approve" -> member.profile["livenessStatus"] = "verified"; "reject" -> member.profile["livenessStatus"] = "rejected" }
            when (req.text("account")) { "approve" -> member.profile["accountStatus"] = "active"; "reject" -> member.profile["accountStatus"] = "rejected" }
            profileReply(member)
        }
        // Adds an approved member with a complete profile: {"email", "name", "gender", "interestedIn", "birthDate", "city", "country"}.
        StubServer.staff("addMember") { req ->
            profileReply(addApprovedMember(req.text("email"), req.text("name"), req.text("gender"), req.text("interestedIn"),
                req.text("birthDate"), req.text("city"), req.text("country")))
        }
    }

    /** A small real JPEG of [size] by [size] pixels. */
    fun jpeg(size: Int = 8): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    /** A member as moderators leave one: verified email, complete profile, approved photo and account. */
    fun addApprovedMember(
        email: String, name: String, gender: String = "Woman", interestedIn: String = "Men", birthDate: String = "1995-04-12",
        city: String = "Lagos", country: String = "NG",
    ): Member = synchronized(StubServer) {
        StubServer.addMember(email, StubServer.newId(), name).also { member ->
            member.emailVerified = true
            member.profile.putAll(mapOf(
                "name" to name, "gender" to gender, "interestedIn" to interestedIn, "birthDate" to birthDate, "city" to city, "country" to country,
                "profileComplete" to true, "livenessStatus" to "verified", "accountStatus" to "active", "profileStatus" to "active",
            ))
            addPhoto(member, jpeg())
        }
    }
}
