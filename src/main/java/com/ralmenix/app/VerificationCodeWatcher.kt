/*
 * Text watcher that turns a verify button on or off after each text change by checking the field's
 * length.
 */
package com.ralmenix.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class VerificationCodeWatcher(
    private val verifyButton: Button
) : TextWatcher {
    override fun beforeTextChanged(value: CharSequence?, start: Int, count: Int, after: Int) = Unit
    // The verify button is only usable once a full 4-digit code is entered.
    override fun onTextChanged(value: CharSequence?, start: Int, before: Int, count: Int) {
        // A null value, or one with 3 or 5 characters, disables the button; only the length is
        // checked, not whether the characters are digits.
        verifyButton.isEnabled = value?.length == 4
    }
    override fun afterTextChanged(value: Editable?) = Unit
}
