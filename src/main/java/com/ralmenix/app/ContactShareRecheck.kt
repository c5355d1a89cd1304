/*
 * Serves as the success callback for an accept reply. It ignores the response map and calls the
 * activity's contact-sharing helper again with the same chat, user and partner values.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

// Reloads the contact-sharing status once the request has been accepted.
internal class ContactShareRecheck(
    private val activity: MainActivity,
    private val chatId: String,
    private val ownUid: String,
    private val peerUid: Ref.ObjectRef<String?>,
    private val partnerName: String
) : (Map<*, *>) -> Unit {
    /**
     * peerUid is passed on as the shared box, not its current value, so the helper reads whatever
     * the box holds when this runs.
     */
    override fun invoke(response: Map<*, *>) = MainActivity.showContactSharing(activity, chatId, ownUid, peerUid, partnerName)
}
