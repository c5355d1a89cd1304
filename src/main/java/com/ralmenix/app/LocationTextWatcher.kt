/*
 * Passes the Continue button and city field to activity.updateContinueButton on every text change;
 * the before and after callbacks do nothing.
 */
package com.ralmenix.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

internal class LocationTextWatcher(
    private val continueButton: Button,
    private val city: EditText,
    private val activity: MainActivity,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every change, including pastes and deletions, so the button follows the current
        // city text.
        activity.updateContinueButton(continueButton, city)
    }
    override fun afterTextChanged(s: Editable?) {}
}
