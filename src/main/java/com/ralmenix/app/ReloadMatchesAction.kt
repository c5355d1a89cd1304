/*
 * A no-argument callback that loads the matches again into its stored host layout.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class ReloadMatchesAction(
    private val activity: MainActivity,
    private val host: LinearLayout
) : () -> Unit {
    override fun invoke() = activity.loadMatches(host)
}
