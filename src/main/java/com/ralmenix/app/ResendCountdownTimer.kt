/*
 * Counts down sixty seconds on the resend button, then re-enables it and restores its plain label.
 */
package com.ralmenix.app

import android.os.CountDownTimer
import android.widget.Button

internal class ResendCountdownTimer(val button: Button) : CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Rounds up, so 59001 ms shows 60s and 1 ms shows 1s.
        button.text = "Resend code (${(millisUntilFinished + 999) / 1000}s)"
    }

    override fun onFinish() {
        button.isEnabled = true
        button.text = "Resend code"
    }
}
