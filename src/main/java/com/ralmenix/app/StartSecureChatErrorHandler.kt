/*
 * Reports a failure to establish secure chat through activity.showError with a fixed title.
 */
package com.ralmenix.app

internal class StartSecureChatErrorHandler(
        private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not establish secure chat", error)
    }
}
