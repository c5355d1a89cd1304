/*
 * Forwards every edit of the first-name field to MainActivity.updateNameStatus with the status
 * label, Continue button and current text.
 */
package com.ralmenix.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView

internal class NameTextWatcher(
    private val nameStatus: TextView,
    private val continueButton: Button,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // s is the full current text and may be null.
        MainActivity.updateNameStatus(nameStatus, continueButton, s)
    }
    override fun afterTextChanged(s: Editable?) {}
}
