/*
 * Sends JSON requests to an HTTP backend on one background thread and delivers the results on the
 * Android main thread. Each call reads the current session token. It sends a GET when there is no
 * data and a POST with a JSON body otherwise. A non-2xx status becomes an ApiHttpException. Every
 * other error, including a body that is not a JSON object, goes to onFailure. A successful body is
 * turned into nested Kotlin maps and lists.
 */
package com.ralmenix.app

import android.os.Handler
import android.os.Looper

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

class RalmenixLaravelApi(
    private val baseUrl: String,
    private val sessionTokenProvider: () -> String?,
) {
    /**
     * A single thread runs the requests one at a time, in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun call(
        action: String,
        data: Map<String, Any?> = emptyMap(),
        onSuccess: (Map<*, *>) -> Unit,
        onFailure: (Exception) -> Unit,
    ) {
        executor.execute {
            try {
                val connection = (URL("$baseUrl/$action").openConnection() as HttpURLConnection).apply {
                    // An empty map always means GET, so a POST with no fields can't be made.
                    requestMethod = if (data.isEmpty()) "GET" else "POST"
                    connectTimeout = 15_000
                    readTimeout = 30_000
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Content-Type", "application/json")
                    val token = sessionTokenProvider()
                    // The token is read on the worker thread for each request, so a blank or null
                    // token sends no Authorization header.
                    if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
                }

                if (data.isNotEmpty()) {
                    connection.doOutput = true
                    connection.outputStream.use { stream ->
                        stream.write(JSONObject(data).toString().toByteArray(Charsets.UTF_8))
                    }
                }

                val statusCode = connection.responseCode
                // Error responses are read from the error stream. If that stream is null, the body
                // becomes an empty string.
                val body = (if (statusCode in 200..299) connection.inputStream else connection.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)
                    ?.use { it.readText() }
                    .orEmpty()
                connection.disconnect()

                // An empty or non-object body throws here, even for a non-2xx status, so onFailure
                // then gets a JSON error rather than an ApiHttpException.
                val payload = JSONObject(body)
                if (statusCode !in 200..299) {
                    // optString returns an empty string when "error" is missing, which selects the
                    // default message.
                    throw ApiHttpException(statusCode, payload.optString("error").ifBlank {
                        "The Ralmenix server returned HTTP $statusCode."
                    })
                }
                main.post { onSuccess(payload.toMap()) }
            } catch (exception: Exception) {
                main.post { onFailure(exception) }
            }
        }
    }

    private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { key ->
        jsonValue(opt(key))
    }

    // Converts JSON values recursively into Kotlin maps and lists
    private fun jsonValue(value: Any?): Any? = when (value) {
        // JSON null becomes Kotlin null, and nested objects and arrays are converted recursively.
        JSONObject.NULL -> null
        is JSONObject -> value.toMap()
        is JSONArray -> (0 until value.length()).map { index -> jsonValue(value.opt(index)) }
        else -> value
    }
}
