/*
 * Relays a long press to MainActivity.onLongClickCore along with the captured profile, flag, id,
 * row and container, and returns its Boolean as the consumed flag.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout

class MainActivityLongClickListener(
    private val profile: Map<*, *>,
    private val flag: Boolean,
    private val activity: MainActivity,
    private val id: String,
    private val row: LinearLayout,
    private val container: LinearLayout,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = MainActivity.onLongClickCore(profile, flag, activity, id, row, container, view)
}
