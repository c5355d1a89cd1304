/*
 * Once verification succeeds, opens the profile or home screen and ignores the response.
 */
package com.ralmenix.app

internal class VerificationSuccessHandler(
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: Map<*, *>) {
        activity.openProfileOrHome()
    }
}
