/*
 * Wraps a JSON-over-HTTP backend for authentication, authenticated calls and multipart photo
 * uploads, and keeps the signed-in user's session in private shared preferences. Every network
 * request runs on one background executor, and results are posted back to the main thread through
 * a Handler. authenticate stores the session token and profile fields returned by the server. call
 * and upload read that token through withSessionToken and send it as a Bearer header. Both request
 * paths decode the reply with readResponse, which turns non-2xx replies into exceptions and
 * converts JSON into plain Kotlin maps and lists.
 */
package com.ralmenix.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class RalmenixApi(context: Context, private val baseUrl: String) {

    /**
     * A single-thread executor runs network requests one at a time, in the order they were
     * submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Callbacks from background work are posted here so callers always receive them on the main
     * thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * This file holds only the session and profile keys, so clearSession can wipe it entirely.
     */
    private val preferences = context.getSharedPreferences("ralmenix_auth", Context.MODE_PRIVATE)

    /**
     * A stored but blank token counts as no session.
     */
    fun hasSession(): Boolean = preferences.getString(KEY_SESSION, null)?.isNotBlank() == true

    fun currentUid(): String? = preferences.getString(KEY_UID, null)

    fun currentDisplayName(): String? = preferences.getString(KEY_DISPLAY_NAME, null)

    fun currentEmail(): String? = preferences.getString(KEY_EMAIL, null)

    val isEmailVerified: Boolean

        get() = preferences.getBoolean(KEY_EMAIL_VERIFIED, false)

    fun currentSessionToken(): String? = preferences.getString(KEY_SESSION, null)

    fun authenticate(

        action: String,

        data: Map<String, Any?> = emptyMap(),

        onSuccess: (Map<*, *>) -> Unit,

        onFailure: (Exception) -> Unit,

    ) {

        executor.execute {

            try {

                // Only actions in SESSION_ACTIONS send the stored token; every other action, such
                // as sign-in, goes out without an Authorization header.
                val token = if (action in SESSION_ACTIONS) {
                    preferences.getString(KEY_SESSION, null)
                } else {
                    null
                }

                val response = request(

                    url = "$baseUrl/auth/$action",

                    token = token,

                    body = JSONObject(data).toString().toByteArray(),

                )

                val sessionToken = response["sessionToken"] as? String
                // A reply with a non-blank sessionToken replaces the whole stored identity. A
                // reply that has only uid refreshes the profile fields and leaves the existing
                // token in place.
                if (!sessionToken.isNullOrBlank()) {

                    // commit writes synchronously, so the new token is stored before onSuccess is
                    // posted and before any later queued request reads it.
                    preferences.edit()

                        .putString(KEY_SESSION, sessionToken)

                        .putString(KEY_UID, response["uid"]?.toString())

                        .putString(KEY_EMAIL, response["email"]?.toString())

                        .putString(KEY_DISPLAY_NAME, response["displayName"]?.toString())

                        .putBoolean(KEY_EMAIL_VERIFIED, response["emailVerified"] as? Boolean == true)

                        .commit()
                } else if (response["uid"] != null) {
                    // apply updates the in-memory values at once and writes to disk later, which
                    // is enough here because the token is unchanged.
                    preferences.edit()
                        .putString(KEY_UID, response["uid"]?.toString())
                        .putString(KEY_EMAIL, response["email"]?.toString())
                        .putString(KEY_DISPLAY_NAME, response["displayName"]?.toString())
                        .putBoolean(KEY_EMAIL_VERIFIED, response["emailVerified"] as? Boolean == true)
                        .apply()
                }

                // This runs after the store above, so a logout reply that carries session fields
                // still ends with nothing stored.
                if (action == "logout") {
                    clearSession()
                }

                main.post { onSuccess(response) }

            } catch (exception: Exception) {
                // A failed logout still clears local state, so the device never keeps a session
                // the user asked to end.
                if (action == "logout") {
                    clearSession()
                }
                main.post { onFailure(exception) }

            }

        }

    }

    /**
     * Clears this device's authentication state before the network revocation request completes,
     * so a failing network call never leaves the old session on the device.
     */
    fun signOut(onComplete: (Exception?) -> Unit) {
        // The token is read before clearSession wipes it, because the revocation request still
        // needs it.
        val token = preferences.getString(KEY_SESSION, null)
        clearSession()
        // With no token, onComplete runs immediately on the caller's thread. Otherwise it is
        // posted to the main thread after the request finishes.
        if (token.isNullOrBlank()) {
            onComplete(null)
            return
        }

        executor.execute {
            val revocationError = try {
                request(
                    url = "$baseUrl/auth/logout",
                    token = token,
                    body = JSONObject().toString().toByteArray(),
                )
                // null signals success. A caught exception is handed to onComplete instead of
                // being rethrown.
                null
            } catch (exception: Exception) {
                exception
            }

            main.post { onComplete(revocationError) }
        }
    }

    fun call(

        action: String,

        data: Map<String, Any?> = emptyMap(),

        onSuccess: (Map<*, *>) -> Unit,

        onFailure: (Exception) -> Unit,

    ) {

        // The token check runs synchronously on the caller's thread. If no token is stored,
        // onFailure is called directly rather than posted.
        withSessionToken(onFailure) { token ->
            executor.execute {

                try {

                    val response = request(

                        url = "$baseUrl/call/$action",

                        token = token,

                        body = JSONObject(data).toString().toByteArray(),

                    )

                    main.post { onSuccess(response) }

                } catch (exception: Exception) {

                    main.post { onFailure(exception) }

                }

            }

        }

    }

    /** Sends the request data and the photos as a single authenticated multipart request. */
    fun upload(
        action: String,
        data: Map<String, Any?>,
        photo: File,
        onSuccess: (Map<*, *>) -> Unit,
        onFailure: (Exception) -> Unit,
        additionalPhotos: List<File> = emptyList(),
    ) {
        // The limit is 10,485,760 bytes, which is 10 MiB. An empty file or a missing path fails
        // here as well. These checks run on the caller's thread.
        if (!photo.isFile || photo.length() !in 1L..10_485_760L) {
            onFailure(IOException("Choose a JPEG photo smaller than 10 MB."))
            return
        }
        if (additionalPhotos.size > 5 || additionalPhotos.any { !it.isFile || it.length() !in 1L..10_485_760L }) {
            onFailure(IOException("Choose no more than 5 additional JPEG photos under 10 MB each."))
            return
        }
        val selectedPhotos = listOf(photo) + additionalPhotos
        // The combined size must also fit the same limit. For example, a 4 MiB main photo plus a 7
        // MiB extra totals 11 MiB, which fails even though each file passes on its own.
        val totalBytes = selectedPhotos.sumOf { it.length() }
        if (totalBytes > 10_485_760L) {
            onFailure(IOException("Selected photos must total less than 10 MB. Remove a photo and try again."))
            return
        }

        withSessionToken(onFailure) { token ->
            executor.execute {
                var connection: HttpURLConnection? = null
                try {
                    // A random boundary makes it unlikely that the same byte sequence appears
                    // inside the JSON or photo data.
                    val boundary = "Ralmenix-${UUID.randomUUID()}"
                    connection = (URL("$baseUrl/call/$action").openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        connectTimeout = 15_000
                        readTimeout = 30_000
                        doOutput = true
                        setRequestProperty("Authorization", "Bearer $token")
                        setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                        setRequestProperty("Accept", "application/json")
                    }
                    // The body is written in a fixed part order: the JSON data part first, then
                    // the main photo, then each extra photo.
                    connection.outputStream.use { out ->
                        out.write("--$boundary\r\n".toByteArray())
                        out.write("Content-Disposition: form-data; name=\"data\"\r\n".toByteArray())
                        out.write("Content-Type: application/json; charset=utf-8\r\n\r\n".toByteArray())
                        out.write(JSONObject(data).toString().toByteArray())
                        out.write("\r\n--$boundary\r\n".toByteArray())
                        out.write("Content-Disposition: form-data; name=\"photo\"; filename=\"profile.jpg\"\r\n".toByteArray())
                        out.write("Content-Type: image/jpeg\r\n\r\n".toByteArray())
                        // Photos are streamed into the connection rather than loaded fully into
                        // memory.
                        photo.inputStream().use { it.copyTo(out) }
                        out.write("\r\n".toByteArray())
                        additionalPhotos.forEachIndexed { index, additionalPhoto ->
                            out.write("--$boundary\r\n".toByteArray())
                            // Indices are zero-based, so the first extra photo is sent as
                            // additionalPhoto0 with filename profile-2.jpg.
                            out.write("Content-Disposition: form-data; name=\"additionalPhoto$index\"; filename=\"profile-${index + 2}.jpg\"\r\n".toByteArray())
                            out.write("Content-Type: image/jpeg\r\n\r\n".toByteArray())
                            additionalPhoto.inputStream().use { it.copyTo(out) }
                            out.write("\r\n".toByteArray())
                        }
                        // The trailing "--" marks the closing boundary, which ends the multipart
                        // body.
                        out.write("--$boundary--\r\n".toByteArray())
                    }
                    val response = connection.readResponse()
                    main.post { onSuccess(response) }
                } catch (exception: Exception) {
                    main.post { onFailure(exception) }
                } finally {
                    // finally disconnects the connection on success and on every failure,
                    // including a failure while writing the body.
                    connection?.disconnect()
                }
            }
        }
    }

    /** Runs the action with the stored session token, or fails when no session is stored. */
    private fun withSessionToken(onFailure: (Exception) -> Unit, action: (String) -> Unit) {
        // A null or blank token is treated the same way: action is never run.
        val token = preferences.getString(KEY_SESSION, null)
        if (token.isNullOrBlank()) {
            onFailure(IOException("Sign in again to continue."))
            return
        }
        action(token)
    }

    private fun clearSession() {
        // This removes every key in the file, including uid, email, display name and the
        // verification flag, not just the token.
        preferences.edit().clear().apply()
    }

    private fun request(

        url: String,

        token: String?,

        body: ByteArray,

    ): Map<String, Any?> {

        // openConnection does not contact the server. The request is actually sent when the output
        // stream is written and the response code is read.
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {

            requestMethod = "POST"

            connectTimeout = 15_000

            readTimeout = 30_000

            doOutput = true

            setRequestProperty("Content-Type", "application/json; charset=utf-8")

            setRequestProperty("Accept", "application/json")

            if (!token.isNullOrBlank()) {

                setRequestProperty("Authorization", "Bearer $token")

            }

        }

        try {

            // The output stream is closed before the response is read, which completes the request
            // body.
            connection.outputStream.use { it.write(body) }

            return connection.readResponse()

        } finally {

            connection.disconnect()

        }

    }

    private fun HttpURLConnection.readResponse(): Map<String, Any?> {

        val status = responseCode

        // Non-2xx replies are read from errorStream, which can be null. In that case text becomes
        // empty, JSON parsing fails, and an IOException is thrown.
        val stream = if (status in 200..299) inputStream else errorStream

        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

        val json = try {
            JSONObject(text)
        } catch (exception: Exception) {
            // The log records the status, content type, path and body length, but not the body
            // text.
            Log.e(
                "RalmenixApi",
                "Non-JSON response: status=$status contentType=${contentType ?: "missing"} " +
                    "endpoint=${url.path} bodyBytes=${text.toByteArray().size}"
            )
            throw IOException("The Ralmenix server returned an invalid response.", exception)
        }

        if (status !in 200..299) {
            val message = json.optString("error")
                .ifBlank { "The Ralmenix server returned HTTP $status." }
            val requestId = json.optString("requestId")
                .takeIf { it.matches(Regex("[a-f0-9]{16}")) }
            throw ApiHttpException(
                status,
                if (requestId == null) message else "$message (Reference: $requestId)",
            )
        }

        return json.toMap()

    }

    private fun JSONObject.toMap(): Map<String, Any?> {

        val map = LinkedHashMap<String, Any?>()

        // A LinkedHashMap keeps keys in the order the JSONObject iterates them.
        keys().forEach { map[it] = toJavaValue(opt(it)) }

        return map

    }

    /**
     * Converts values recursively: JSONObject.NULL becomes null, nested objects become maps, and
     * arrays become lists. Strings, numbers and booleans pass through unchanged.
     */
    private fun toJavaValue(value: Any?): Any? = when (value) {

        JSONObject.NULL -> null

        is JSONObject -> value.toMap()

        is JSONArray -> (0 until value.length()).map { toJavaValue(value.opt(it)) }

        else -> value

    }

    private companion object {

        const val KEY_SESSION = "session_token"

        const val KEY_UID = "uid"

        const val KEY_DISPLAY_NAME = "display_name"

        const val KEY_EMAIL = "email"

        const val KEY_EMAIL_VERIFIED = "email_verified"

        /**
         * The actions that run against an existing session and therefore send the stored token in
         * authenticate.
         */
        val SESSION_ACTIONS = setOf("session", "logout", "verification/resend", "verification/confirm")

    }

}
