/*
 * Rewind failure callback that picks its message from the error text.
 */
package com.ralmenix.app

internal class DiscoveryRewindFailed(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // A message containing "credits", in any case, gets the rewind notice; any other message,
        // or none, goes to showError.
        if (error.message?.contains("credits", ignoreCase = true) == true) {
            activity.showMessage("Rewind needed", "Your free daily rewinds are used. Buy rewind credits in the coin store.")
        } else {
            activity.showError("Could not rewind profile", error)
        }
    }
}
