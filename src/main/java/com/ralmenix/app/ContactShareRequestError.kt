/*
 * Reports a failed contact-sharing request through showError, passing the exception along.
 */
package com.ralmenix.app

internal class ContactShareRequestError(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) { activity.showError("Request could not be sent", error) }
}
