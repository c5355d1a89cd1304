/*
 * Confirms with a toast that the contact-sharing request went out, and ignores the response.
 */
package com.ralmenix.app

internal class ContactShareRequestedToast(
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) { activity.toast("Contact-sharing request sent.") }
}
