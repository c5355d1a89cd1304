/*
 * Handles one page of a paged transcript fetch for a report. It decodes each item with
 * openChatDecodeMessage into the shared collected list. It then either finishes with a time-sorted
 * copy or requests the next page through openChatLoadReportTranscript, passing along the same
 * list, limit and callbacks. Any exception, including a malformed row, goes to onFailure, and each
 * run ends with exactly one of onFailure, onComplete or a further page request.
 */
package com.ralmenix.app

import java.io.IOException
import kotlin.jvm.internal.Ref

internal class ReportTranscriptPageHandler(
    private val collected: MutableList<Map<String, Any?>>,
    private val evidenceLimit: Int,
    private val onFailure: (Exception) -> Unit,
    private val onComplete: (List<Map<String, Any?>>) -> Unit,
    private val secureSessions: Ref.ObjectRef<List<ChatEncryption.Session>>,
    private val ownUid: String,
    private val peerUid: Ref.ObjectRef<String?>,
    private val allowedStickers: Set<String>,
    private val secureSession: Ref.ObjectRef<ChatEncryption.Session?>,
    private val chatId: String,
    private val mainActivity: MainActivity,
) : Function1<Map<*, *>, Unit> {
    override fun invoke(response: Map<*, *>) {
        try {
            (response["items"] as? List<*> ?: emptyList<Any?>()).forEach { item ->
                val row = item as? Map<String, Any?> ?: throw IOException("The conversation history is invalid.")
                collected += openChatDecodeMessage(ownUid, peerUid, allowedStickers, row, secureSessions.element)
            }
            // The limit is checked only after a whole page is added. For example, with a limit of
            // 500, 480 rows already collected and a 50-item page, the check fails at 530 instead
            // of truncating.
            if (collected.size > evidenceLimit) {
                onFailure(IOException("This conversation has more than $evidenceLimit messages; no partial transcript was sent."))
                return
            }
            // A missing or blank nextBeforeId ends paging.
            val nextCursor = response["nextBeforeId"]?.toString()?.takeIf { it.isNotBlank() }
            if (nextCursor == null) {
                // This sorts a new copy, so rows from every page come out in ascending createdAt
                // order while collected itself stays in append order.
                onComplete(collected.sortedWith(CreatedAtComparator()))
            } else {
                openChatLoadReportTranscript(evidenceLimit,secureSession,chatId,mainActivity,secureSessions,ownUid,peerUid,allowedStickers,nextCursor,collected,onComplete,onFailure)
            }
        } catch (e: Exception) { onFailure(e) }
    }
}
