/*
 * When a decline reply succeeds, shows a toast and ignores the response map.
 */
package com.ralmenix.app

internal class ContactShareDeclinedToast(
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) { activity.toast("Contact-sharing request declined.") }
}
