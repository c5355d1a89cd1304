/*
 * Shows a fixed terms and privacy title and body through the activity's message display; it holds
 * only the activity and changes no state.
 */
package com.ralmenix.app

internal class ShowTermsOfService(
    private val activity: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.showMessage(
            "Terms of Service & Privacy",
            "Ralmenix is for adults seeking meaningful relationships. Keep your account information accurate, respect other members, and do not share another person's private information without permission. Your email secures your account; profile details and approved photos may be shown to members."
        )
    }
}
