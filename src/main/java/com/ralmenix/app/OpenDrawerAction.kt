/*
 * Opens the side drawer by passing its panel and scrim to `openDrawer`.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout

internal class OpenDrawerAction(
    private val drawerPanel: LinearLayout,
    private val drawerScrim: View
) : () -> Unit {
    override fun invoke() { openDrawer(drawerPanel, drawerScrim) }
}
