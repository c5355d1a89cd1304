/*
 * Reports a failure to register chat security through activity.showError with a fixed title.
 */
package com.ralmenix.app

internal class RegisterChatSecurityErrorHandler(
        private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not register chat security", error)
    }
}
