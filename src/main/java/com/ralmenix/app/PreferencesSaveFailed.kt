/*
 * Shows the save error under a fixed title; it never calls onDone.
 */
package com.ralmenix.app

internal class PreferencesSaveFailed(
    private val activity: MainActivity
) : Function1<Exception, Unit> {

    override fun invoke(error: Exception) {
        activity.showError("Could not save settings", error)
    }
}
