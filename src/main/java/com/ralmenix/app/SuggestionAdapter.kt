/*
 * Suggestion list adapter that paints the field view and each drop-down row with ink text on a
 * white background.
 */
package com.ralmenix.app

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

internal class SuggestionAdapter(val activity: MainActivity, values: List<String>) : ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, values) {
    /**
     * Both overrides style whatever view the base adapter returns, including a recycled
     * convertView, so every reuse is repainted.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): TextView = (super.getView(position, convertView, parent) as TextView).apply {
        setTextColor(activity.ink)
        setBackgroundColor(Color.WHITE)
    }
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): TextView = (super.getDropDownView(position, convertView, parent) as TextView).apply {
        setTextColor(activity.ink)
        setBackgroundColor(Color.WHITE)
    }
}
