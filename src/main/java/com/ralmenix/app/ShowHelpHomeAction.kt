/*
 * Goes home with the current display name, or with Friend when there is none.
 */
package com.ralmenix.app

/** Returns from help to the home screen. */
internal class ShowHelpHomeAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
                activity.showHome(activity.api.currentDisplayName() ?: "Friend")
    }
}
