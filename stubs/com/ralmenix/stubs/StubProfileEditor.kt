/*
 * Stand-in for the Ralmenix server's profile editing actions: updateProfile (the editor's details,
 * Q&A, about me, marital status, children and profession, kept on the member's profile so
 * getMyProfile returns them) and the photo gallery (addProfilePhoto, removeProfilePhoto and
 * replacePrimaryPhoto, which puts a new live photo first and approves it at once).
 */
package com.ralmenix.stubs

object StubProfileEditor : StubArea {
    const val MAX_PHOTOS = 6

    override fun install() {
        StubServer.call("updateProfile") { req ->
            val member = req.member()
            val qa = (req.body["qa"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            if (qa.size > 3) throw StubError(400, "Choose up to 3 questions.")
            if (req.text("aboutMe").length > 500) throw StubError(400, "About me must be 500 characters or fewer.")
            member.profile["details"] = (req.body["details"] as? Map<*, *>).orEmpty()
            member.profile["qa"] = qa
            listOf("aboutMe", "maritalStatus", "children", "profession").forEach { member.profile[it] = req.text(it) }
            StubProfiles.profileReply(member)
        }
        StubServer.call("addProfilePhoto") { req ->
            val member = req.member()
            if (StubProfiles.photos(member).size >= MAX_PHOTOS) throw StubError(400, "You can have up to $MAX_PHOTOS photos. Remove one first.")
            StubProfiles.addPhoto(member, req.parts["photo"])
            StubProfiles.profileReply(member)
        }
        StubServer.call("removeProfilePhoto") { req ->
            val member = req.member()
            val photos = StubProfiles.photos(member)
            val index = photos.indexOfFirst { it["id"] == req.text("photoId") }
            if (index < 0) throw StubError(404, "That photo is no longer on your profile.")
            if (index == 0) throw StubError(400, "Your primary photo can only be replaced.")
            photos.removeAt(index)
            StubProfiles.profileReply(member)
        }
        StubServer.call("replacePrimaryPhoto") { req ->
            val member = req.member()
            val photos = StubProfiles.photos(member)
            val photo = StubProfiles.addPhoto(member, req.parts["photo"])
            photos.removeAt(photos.lastIndex)
            if (photos.isEmpty()) photos += photo else photos[0] = photo
            member.profile["livenessStatus"] = "verified"
            StubProfiles.profileReply(member)
        }
    }
}
