/*
 * Relays a long press to MainActivity.onLongClickCore along with the captured profile, direct-chat
 * flag, match id, row and container, and returns its Boolean as the consumed flag.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout

class MainActivityLongClickListener(
    private val profile: Map<*, *>,
    private val isDirect: Boolean,
    private val activity: MainActivity,
    private val matchId: String,
    private val row: LinearLayout,
    private val container: LinearLayout,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = MainActivity.onLongClickCore(profile, isDirect, activity, matchId, row, container, view)
}
