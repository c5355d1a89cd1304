/*
 * Hands a profile load failure to the activity's error display under a fixed title.
 */
package com.ralmenix.app

/** Reports that the profile could not be loaded. */
internal class OpenProfileOrHomeErrorHandler(
    private val activity: MainActivity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not load your profile", error)
    }
}
