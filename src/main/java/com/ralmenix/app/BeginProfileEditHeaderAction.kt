/*
 * Header action that asks the activity to load the user's own profile into host, passing
 * fallbackName through.
 */
package com.ralmenix.app

import android.widget.LinearLayout

class BeginProfileEditHeaderAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val fallbackName: String,
) : () -> Unit {
    override fun invoke() {
        activity.loadMyProfile(host, fallbackName)
    }
}
