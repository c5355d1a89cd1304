/*
 * Stand-in for the Ralmenix server and the coin service that the app reaches through RalmenixApi
 * and RalmenixLaravelApi: one small HTTP server on 127.0.0.1 that keeps its state (members,
 * sessions, an outbox of mails) in memory and computes every answer from it. It serves only the
 * launcher and the Robolectric tests. Each feature area registers its actions from its own file
 * (an object implementing StubArea, listed in StubServer.areas()).
 */
package com.ralmenix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import org.json.JSONArray
import org.json.JSONObject

/** Thrown by an action: the client gets HTTP [status] with {"error": message}. */
class StubError(val status: Int, message: String) : RuntimeException(message)

/** A member account. [profile] holds everything later areas store (answers, photos, settings...). */
class Member(
    val uid: String,
    var email: String,
    var passwordHash: String,
    var displayName: String,
    var emailVerified: Boolean = false,
    val createdAt: Long = StubServer.now(),
) {
    val profile: MutableMap<String, Any?> = LinkedHashMap()
}

data class Mail(val to: String, val subject: String, val body: String)

/** One request as an action sees it. [action] is the name after the route's prefix. */
class StubRequest(
    val method: String,
    val action: String,
    /** The JSON body (for multipart: the "data" part) as nested maps and lists. */
    val body: Map<String, Any?>,
    /** Multipart parts by name ("data", "photo", "additionalPhoto0".."additionalPhoto4"). */
    val parts: Map<String, ByteArray>,
    val query: Map<String, String>,
    /** The bearer token, if one was sent. */
    val token: String?,
) {
    fun memberOrNull(): Member? = StubServer.memberForToken(token)

    /** The signed-in member, or HTTP 401 when the token is missing or unknown. */
    fun member(): Member = memberOrNull() ?: throw StubError(401, "Your session expired. Sign in again.")

    /** A body (or query) field as trimmed text; "" when absent. */
    fun text(key: String): String = (body[key] ?: query[key])?.toString()?.trim().orEmpty()
}

/** An action computes the reply (serialized as a JSON object) from the request and the state. */
typealias StubAction = (StubRequest) -> Map<String, Any?>

/** A feature area: registers its actions in [install] and clears any state of its own in [reset]. */
interface StubArea {
    fun install()
    fun reset() {}
}

object StubServer {
    /**
     * The areas the server installs. TO ADD AN AREA: write `object StubXxx : StubArea` in its own
     * file under stubs/ and add it to this list.
     */
    private fun areas(): List<StubArea> = listOf(StubSessions, StubAccounts, StubProfiles, StubSocial, StubProfileEditor, StubCoins, StubSettings, StubHome, StubDiscovery, StubChat)

    /** The time every action uses; tests may replace it. */
    @Volatile var clock: () -> Long = { System.currentTimeMillis() }
    fun now(): Long = clock()

    // State. Actions run while holding the server's lock, so they may use these directly.
    val members = LinkedHashMap<String, Member>()
    val sessions = HashMap<String, String>()
    private val mails = ArrayList<Mail>()
    /** Files the server serves by GET at [fileUrl], such as uploaded photos. */
    val files = HashMap<String, ByteArray>()
    private var origin = "http://127.0.0.1"
    val outbox: List<Mail> get() = synchronized(this) { mails.toList() }

    private val auths = HashMap<String, StubAction>()
    private val calls = HashMap<String, StubAction>()
    private val coinRoutes = HashMap<String, StubAction>()
    private val staffs = HashMap<String, StubAction>()
    private var installed = false

    private val inFlightCount = AtomicInteger()
    private val requests = AtomicLong()
    /** Requests being handled right now. */
    val inFlight: Int get() = inFlightCount.get()
    /** Requests received since the JVM started. */
    val requestCount: Long get() = requests.get()

    private val random = SecureRandom()
    private var apiPrefix = "/ralmenix"
    private var laravelPrefix = "/laravel/api"
    private var served: HttpServer? = null

    /** POST <base>/auth/<name>. */
    fun auth(name: String, action: StubAction) = register(auths, name, action)
    /** POST <base>/call/<name>, JSON or multipart. */
    fun call(name: String, action: StubAction) = register(calls, name, action)
    /** <laravel base>/<path> with [method] "GET" (no data) or "POST" (JSON data). */
    fun coins(method: String, path: String, action: StubAction) = register(coinRoutes, "${method.uppercase()} $path", action)
    /** A stand-in-only staff or moderator action, run in this process by [runStaff] (never over HTTP). */
    fun staff(name: String, action: StubAction) = register(staffs, name, action)

    /** Runs the staff action [name] in this process, as the launcher's `staff` command does. */
    fun runStaff(name: String, body: Map<String, Any?>): Map<String, Any?> {
        installAreas()
        return synchronized(this) {
            val action = staffs[name] ?: throw StubError(404, "No staff action \"$name\"; there are: ${staffs.keys.sorted()}.")
            action(StubRequest("POST", name, body, emptyMap(), emptyMap(), null))
        }
    }

    private fun register(table: MutableMap<String, StubAction>, key: String, action: StubAction) {
        installAreas()
        synchronized(this) { table[key] = action }
    }

    private fun installAreas() {
        synchronized(this) {
            if (installed) return
            installed = true
        }
        areas().forEach { it.install() }
    }

    /**
     * Serves [baseUrl] (the app's ralmenix_api_base_url) and [laravelBaseUrl] on the port of
     * [baseUrl]. Idempotent: the socket is opened once per JVM; a later Robolectric sandbox (its
     * own copy of this class) takes the running server over with its own handler.
     */
    @Synchronized
    fun start(baseUrl: String, laravelBaseUrl: String? = null) {
        installAreas()
        val uri = URI(baseUrl)
        apiPrefix = uri.path.trimEnd('/')
        origin = "${uri.scheme}://${uri.host}:${uri.port}"
        laravelPrefix = laravelBaseUrl?.let { URI(it).path.trimEnd('/') } ?: "/laravel/api"
        val key = "com.ralmenix.stubs.server:${uri.port}"
        val properties = System.getProperties()
        val server = properties[key] as? HttpServer
            ?: HttpServer.create(InetSocketAddress("127.0.0.1", uri.port), 0).also {
                it.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
                it.start()
                properties[key] = it
            }
        if (served !== server) {
            try { server.removeContext("/") } catch (_: IllegalArgumentException) {}
            server.createContext("/") { handle(it) }
            served = server
        }
    }

    /** Forgets all state (members, sessions, outbox, clock and the areas' own state). */
    fun reset() {
        installAreas()
        synchronized(this) {
            members.clear(); sessions.clear(); mails.clear(); files.clear()
            clock = { System.currentTimeMillis() }
        }
        areas().forEach { it.reset() }
    }

    // ---- helpers for actions ----

    fun newId(prefix: String = ""): String = prefix + hex(12)

    /** Keeps [bytes] and returns the address they are served at. */
    fun storeFile(bytes: ByteArray, extension: String): String = synchronized(this) {
        val name = newId("f") + "." + extension
        files[name] = bytes
        "$origin/files/$name"
    }

    private fun hex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).toHex()

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    fun hashPassword(password: String): String = hex(16).let { salt -> "pbkdf2:$salt:${pbkdf2(password, salt)}" }

    fun passwordMatches(member: Member, password: String): Boolean {
        val parts = member.passwordHash.split(":")
        return parts.size == 3 && MessageDigest.isEqual(pbkdf2(password, parts[1]).toByteArray(), parts[2].toByteArray())
    }

    private fun pbkdf2(password: String, salt: String): String =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt.toByteArray(), 10_000, 256)).encoded.toHex()

    fun addMember(email: String, password: String, displayName: String): Member = synchronized(this) {
        Member(newId("u"), email.trim(), hashPassword(password), displayName).also { members[it.uid] = it }
    }

    fun memberByEmail(email: String): Member? = synchronized(this) {
        members.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    }

    fun memberForToken(token: String?): Member? = synchronized(this) { token?.let { sessions[it] }?.let { members[it] } }

    /** Opens a session for [member] and returns its new random token. */
    fun startSession(member: Member): String = synchronized(this) { hex(32).also { sessions[it] = member.uid } }

    /** The member fields the app stores: uid, email, displayName, emailVerified. */
    fun memberReply(member: Member): Map<String, Any?> = mapOf(
        "uid" to member.uid, "email" to member.email,
        "displayName" to member.displayName, "emailVerified" to member.emailVerified,
    )

    /** A reply that makes the device store a new session for [member]. */
    fun sessionReply(member: Member): Map<String, Any?> = mapOf("sessionToken" to startSession(member)) + memberReply(member)

    /** Prints the mail to the console and keeps it in the outbox. */
    fun sendMail(to: String, subject: String, body: String) {
        println("[stub mail] to: $to | subject: $subject\n${body.prependIndent("[stub mail]   ")}")
        synchronized(this) { mails += Mail(to, subject, body) }
    }

    // ---- JSON (org.json, as the app itself uses) ----

    @Suppress("UNCHECKED_CAST")
    fun parseJson(text: String): Map<String, Any?> = plain(JSONObject(text)) as Map<String, Any?>

    fun toJson(value: Map<String, Any?>): String = JSONObject(value).toString()

    private fun plain(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.opt(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
        else -> value
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        inFlightCount.incrementAndGet()
        requests.incrementAndGet()
        try {
            if (exchange.requestURI.path.startsWith("/files/")) return serveFile(exchange)
            val (status, reply) = try {
                200 to dispatch(exchange)
            } catch (e: StubError) {
                e.status to mapOf("error" to e.message)
            } catch (e: Exception) {
                e.printStackTrace()
                500 to mapOf("error" to "Stand-in server error: $e")
            }
            val bytes = toJson(reply).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
            inFlightCount.decrementAndGet()
        }
    }

    private fun serveFile(exchange: HttpExchange) {
        val bytes = synchronized(this) { files[exchange.requestURI.path.removePrefix("/files/")] }
        if (bytes == null) exchange.sendResponseHeaders(404, -1)
        else {
            exchange.responseHeaders.add("Content-Type", if (exchange.requestURI.path.endsWith(".jpg")) "image/jpeg" else "application/octet-stream")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun dispatch(exchange: HttpExchange): Map<String, Any?> {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod.uppercase()
        val routes = listOf("$apiPrefix/auth/" to auths, "$apiPrefix/call/" to calls, "$laravelPrefix/" to coinRoutes)
        val (prefix, table) = routes.firstOrNull { path.startsWith(it.first) } ?: throw StubError(404, "No stand-in route for $path.")
        val name = path.removePrefix(prefix).trimEnd('/')
        val key = if (table === coinRoutes) "$method $name" else name
        val action = synchronized(this) { table[key] } ?: throw StubError(404, "The stand-in server has no action \"$key\".")

        val raw = exchange.requestBody.use { it.readBytes() }
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val parts = if (type.startsWith("multipart/")) parseMultipart(raw, type.substringAfter("boundary=").trim('"')) else emptyMap()
        val text = String(parts["data"] ?: raw, Charsets.UTF_8)
        val body = if (text.isBlank()) emptyMap() else try { parseJson(text) } catch (e: Exception) { throw StubError(400, "The request body is not a JSON object.") }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.ifEmpty { null }
        val request = StubRequest(method, name, body, parts, parseQuery(exchange.requestURI.rawQuery), token)
        return synchronized(this) { action(request) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    private fun parseMultipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
        val parts = LinkedHashMap<String, ByteArray>()
        val next = "\r\n--$boundary".toByteArray()
        var start = indexOf(body, "--$boundary".toByteArray(), 0)
        while (start >= 0) {
            val headersStart = start + boundary.length + 2
            if (headersStart + 2 > body.size || body[headersStart] == '-'.code.toByte()) break
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), headersStart)
            val end = if (headersEnd < 0) -1 else indexOf(body, next, headersEnd + 4)
            if (end < 0) break
            val headers = String(body, headersStart, headersEnd - headersStart, Charsets.UTF_8)
            Regex("""[; ]name="([^"]*)"""").find(headers)?.let { parts[it.groupValues[1]] = body.copyOfRange(headersEnd + 4, end) }
            start = end + 2
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}

/** The session actions: auth/session (who is signed in) and auth/logout (ends the session). */
object StubSessions : StubArea {
    override fun install() {
        StubServer.auth("session") { req -> StubServer.memberReply(req.member()) }
        StubServer.auth("logout") { req ->
            req.token?.let { StubServer.sessions.remove(it) }
            mapOf("ok" to true)
        }
    }
}
