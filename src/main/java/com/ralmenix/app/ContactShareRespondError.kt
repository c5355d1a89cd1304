/*
 * Reports a failed contact-share reply through showError, passing the exception along.
 */
package com.ralmenix.app

internal class ContactShareRespondError(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) { activity.showError("Could not respond", error) }
}
