/*
 * Reports a failed accept reply through showError, using the same title as a failed decline.
 */
package com.ralmenix.app

internal class ContactShareAcceptError(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) { activity.showError("Could not respond", error) }
}
