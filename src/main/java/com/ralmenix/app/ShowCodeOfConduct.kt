/*
 * Shows the fixed code of conduct title and text through the activity's message display, holding
 * only the activity and changing no state.
 */
package com.ralmenix.app

internal class ShowCodeOfConduct(
    private val activity: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.showMessage(
            "Code of Conduct",
            "Treat every member with respect. Harassment, threats, discrimination, impersonation, scams, and sharing private information without permission are not allowed. Use report and block tools to help keep Ralmenix safe."
        )
    }
}
