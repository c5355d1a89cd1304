/*
 * A no-argument callback that loads the matches view again into the host layout it was built with.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class BackToMatchesAction(
    private val activity: MainActivity,
    private val host: LinearLayout
) : () -> Unit {
    override fun invoke() {
        activity.loadMatches(host)
    }
}
