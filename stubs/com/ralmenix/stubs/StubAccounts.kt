/*
 * Stand-in for the Ralmenix server's account actions: sign up, email verification, sign in,
 * password reset and Google sign-in. Codes are mailed through the stand-in outbox; every reply is
 * computed from the members kept in StubServer.
 */
package com.ralmenix.stubs

import java.time.LocalDate
import java.time.Period

object StubAccounts : StubArea {
    const val CODE_LIFETIME_MS = 15 * 60_000L

    private class Code(val value: String, val expiresAt: Long)

    private val verificationCodes = HashMap<String, Code>()
    private val resetCodes = HashMap<String, Code>()
    private val random = java.security.SecureRandom()

    override fun reset() {
        verificationCodes.clear()
        resetCodes.clear()
    }

    private fun newCode(): Code = Code("%04d".format(random.nextInt(10_000)), StubServer.now() + CODE_LIFETIME_MS)

    private fun sendVerificationCode(member: Member) {
        val code = newCode().also { verificationCodes[member.uid] = it }
        StubServer.sendMail(member.email, "Your Ralmenix verification code", "Your code is ${code.value}. It expires in 15 minutes.")
    }

    /** Checks [entered] against [codes] for [key] and uses it up. */
    private fun useCode(codes: MutableMap<String, Code>, key: String, entered: String) {
        val code = codes[key] ?: throw StubError(400, "That code is not correct.")
        if (StubServer.now() > code.expiresAt) throw StubError(400, "That code has expired. Request a new one.")
        if (code.value != entered) throw StubError(400, "That code is not correct.")
        codes.remove(key)
    }

    private fun checkPassword(password: String) {
        if (password.length != 8) throw StubError(400, "The password must be exactly 8 characters long.")
    }

    override fun install() {
        StubServer.auth("signup") { req ->
            val email = req.text("email").lowercase()
            if (!Regex("^[a-z0-9][a-z0-9.+]{0,63}@gmail\\.com$").matches(email)) throw StubError(400, "Enter a valid @gmail.com address.")
            if (StubServer.memberByEmail(email) != null) throw StubError(409, "An account with this email already exists. Sign in instead.")
            val password = req.body["password"]?.toString().orEmpty()
            checkPassword(password)
            val name = req.text("name")
            if (name.length !in 2..30) throw StubError(400, "Enter a first name between 2 and 30 characters.")
            val birthDate = runCatching { LocalDate.parse(req.text("birthDate")) }.getOrNull() ?: throw StubError(400, "Enter your birth date.")
            if (Period.between(birthDate, LocalDate.now()).years < 18) throw StubError(400, "You must be 18 or older to join Ralmenix.")
            val member = StubServer.addMember(email, password, name)
            member.profile["name"] = name
            member.profile.putAll(req.body.filterKeys { it in PROFILE_ANSWERS })
            sendVerificationCode(member)
            StubServer.sessionReply(member)
        }
        StubServer.auth("verification/resend") { req ->
            val member = req.member()
            if (member.emailVerified) throw StubError(400, "Your email is already verified.")
            sendVerificationCode(member)
            mapOf("sent" to true)
        }
        StubServer.auth("verification/confirm") { req ->
            val member = req.member()
            useCode(verificationCodes, member.uid, req.text("code"))
            member.emailVerified = true
            StubServer.memberReply(member)
        }
        StubServer.auth("signin") { req ->
            val member = StubServer.memberByEmail(req.text("email"))
            if (member == null || !StubServer.passwordMatches(member, req.body["password"]?.toString().orEmpty())) {
                throw StubError(401, "The email or password is not correct.")
            }
            StubServer.sessionReply(member)
        }
        StubServer.auth("password-reset/request") { req ->
            // The reply is the same whether or not the address has an account.
            StubServer.memberByEmail(req.text("email"))?.let { member ->
                val code = newCode().also { resetCodes[member.uid] = it }
                StubServer.sendMail(member.email, "Reset your Ralmenix password", "Your password reset code is ${code.value}. It expires in 15 minutes.")
            }
            mapOf("sent" to true)
        }
        StubServer.auth("password-reset/confirm") { req ->
            val member = StubServer.memberByEmail(req.text("email")) ?: throw StubError(400, "That code is not correct.")
            val password = req.body["password"]?.toString().orEmpty()
            useCode(resetCodes, member.uid, req.text("code"))
            checkPassword(password)
            member.passwordHash = StubServer.hashPassword(password)
            StubServer.sessions.values.removeAll { it == member.uid }
            StubServer.sessionReply(member)
        }
        StubServer.auth("google") { req ->
            val account = StubGoogleAccounts.verify(req.text("idToken")) ?: throw StubError(401, "Google sign-in could not be verified.")
            val member = StubServer.memberByEmail(account.email)
                ?: StubServer.addMember(account.email, StubServer.newId(), account.name).also { it.profile["name"] = account.name }
            member.emailVerified = true
            StubServer.sessionReply(member)
        }
    }

    /** The sign-up answers that are kept on the member's profile. */
    val PROFILE_ANSWERS = setOf("birthDate", "gender", "interestedIn", "education", "heightFeet", "heightInches", "relationshipGoals")
}
