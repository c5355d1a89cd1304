/*
 * Reports a failed contact-sharing status lookup through showError, passing the exception along.
 */
package com.ralmenix.app

internal class ContactShareStatusError(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) { activity.showError("Could not check contact sharing", error) }
}
