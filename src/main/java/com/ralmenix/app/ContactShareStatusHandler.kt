/*
 * Turns a contact-sharing status map into the matching dialog for one chat. The status string is
 * checked first, then the eligible and needsBothToMessage flags, and anything left over is shown
 * as locked with an optional day count. The accept, decline and request buttons call the backend
 * through activity.api.call, each with its own success and failure callbacks. A successful accept
 * runs the status check again.
 */
package com.ralmenix.app

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class ContactShareStatusHandler(
    private val ownUid: String,
    private val peerUid: Ref.ObjectRef<String?>,
    private val activity: MainActivity,
    private val partnerName: String,
    private val chatId: String
) : (Map<*, *>) -> Unit {
    override fun invoke(status: Map<*, *>) {
        // A missing key gives null, which matches none of the status cases below, so the flag
        // checks decide.
        val contactStatus = status["status"]?.toString()
        // Only a real boolean true counts, so a missing key or the string "true" is treated as
        // false.
        val requestedByMe = status["requestedByMe"] == true
        // The order matters: a pending request made by this user must pass over the first pending
        // case to reach the second. The eligibility flags are tested only when no known status
        // matched.
        when {
            contactStatus == "accepted" -> {
                @Suppress("UNCHECKED_CAST")
                val contacts = status["contacts"] as? Map<String, Any?> ?: emptyMap()
                val mine = contacts[ownUid]?.toString().orEmpty()
                // The peer id is read from the shared box at the moment the status arrives.
                val theirs = contacts[peerUid.element]?.toString().orEmpty()
                activity.showMessage(
                    "Contact exchange approved",
                    "You both agreed to share your verified account email.\n\n$partnerName: $theirs\nYou: $mine"
                )
            }
            // Only the recipient of a pending request gets this prompt. A decline reply just shows
            // a toast, while an accept reply triggers a fresh status check.
            contactStatus == "pending" && !requestedByMe -> AlertDialog.Builder(activity)
                .setTitle("Contact-sharing request")
                .setMessage("$partnerName would like to share verified account emails. Accepting shares your email with them too.")
                .setNegativeButton("Decline") { _, _ ->
                    activity.api.call("respondContactShare", mapOf("chatId" to chatId, "decision" to "decline"), ContactShareDeclinedToast(activity), ContactShareRespondError(activity))
                }
                .setPositiveButton("Accept both emails") { _, _ ->
                    activity.api.call("respondContactShare", mapOf("chatId" to chatId, "decision" to "accept"), ContactShareRecheck(activity, chatId, ownUid, peerUid, partnerName), ContactShareAcceptError(activity))
                }
                .show()
            // This case is reached only when requestedByMe is true, because the recipient's
            // pending case is tested first.
            contactStatus == "pending" -> activity.showMessage("Request sent", "Your contact-sharing request is waiting for $partnerName to respond.")
            contactStatus == "declined" -> activity.showMessage("Contact sharing declined", "This request was declined. Contact details remain private.")
            // Passing null for Not now means that button only closes the dialog, with no backend
            // call.
            status["eligible"] == true -> AlertDialog.Builder(activity)
                .setTitle("Request contact sharing?")
                .setMessage("You have both chatted for at least 90 days. If $partnerName accepts, you will share your verified account emails with each other. Emails and contact details are not allowed in chat.")
                .setNegativeButton("Not now", null)
                .setPositiveButton("Request") { _, _ ->
                    activity.api.call("requestContactShare", mapOf("chatId" to chatId), ContactShareRequestedToast(activity), ContactShareRequestError(activity))
                }
                .show()
            // This flag is checked only after eligible was not true.
            status["needsBothToMessage"] == true -> activity.showMessage("Contact sharing locked", "You both need to send at least one message before the 90-day waiting period can count.")
            else -> {
                // A daysRemaining value of 12 gives "12 day(s) remaining."; a missing value leaves
                // no suffix, and the message keeps its trailing space.
                val days = status["daysRemaining"]?.toString()?.let { "$it day(s) remaining." }.orEmpty()
                activity.showMessage("Contact sharing locked", "You can request a mutual email exchange after 90 days of chatting. $days")
            }
        }
    }
}
