/*
 * Once verification succeeds, opens the profile or home screen and ignores the response.
 */
package com.ralmenix.app

internal class VerificationSuccessHandler(
    private val activity: MainActivity
) : (Map<String, Any?>) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: Map<String, Any?>) {
        activity.openProfileOrHome()
    }
}
