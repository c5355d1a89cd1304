/*
 * Spinner adapter that restyles the platform's stock item views. The closed view gets the
 * activity's ink colour at 14 text size. Drop-down rows get ink on a white background.
 */
package com.ralmenix.app

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

internal class ThemedSpinnerAdapter(val activity: MainActivity, values: List<String>) : ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, values) {
    /**
     * The view comes from the base adapter, which may reuse convertView, so the styling is applied
     * again on every call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): TextView = (super.getView(position, convertView, parent) as TextView).apply {
        setTextColor(activity.ink)
        textSize = 14f
        // Horizontal padding only: 12 dp on the left and 8 dp on the right, with no vertical
        // padding.
        setPadding(activity.dp(12), 0, activity.dp(8), 0)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): TextView = (super.getDropDownView(position, convertView, parent) as TextView).apply {
        setTextColor(activity.ink)
        setBackgroundColor(Color.WHITE)
        // Rows get 12 dp on every side, which makes them taller than the closed view.
        setPadding(activity.dp(12), activity.dp(12), activity.dp(12), activity.dp(12))
    }
}
