/*
 * A callback that starts editing the given profile map, passing the host and the fallback name
 * along.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class EditProfileAction(
    private val activity: MainActivity,
    private val profile: Map<*, *>,
    private val host: LinearLayout,
    private val fallbackName: String
) : () -> Unit {
    override fun invoke() {
        activity.beginProfileEdit(profile, host, fallbackName)
    }
}
