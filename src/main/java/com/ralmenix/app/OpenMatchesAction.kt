/*
 * Opens the matches list in the section once the shared profileLoaded flag is set. Until then it
 * only shows a toast saying the profile is still loading.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class OpenMatchesAction(private val profileLoaded: BooleanArray, private val activity: MainActivity, private val section: LinearLayout) : () -> Unit {
    override fun invoke() {
        if (profileLoaded[0]) {
            activity.loadMatches(section)
        }
        else {
            activity.toast("Your profile is still loading.")
        }
    }

}
