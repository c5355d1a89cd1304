package com.ralmenix.app

/**
 * Shows the verification-required screen. The email comes from the profile, else from the API's
 * current email, else it is empty.
 */
internal class VerificationRequiredAction(
    private val activity: MainActivity,
    private val profile: Map<*, *>
) : () -> Unit {
    override fun invoke() {
        val email = profile["email"]?.toString() ?: activity.api.currentEmail() ?: ""
        activity.showVerificationRequired(email)
    }
}
