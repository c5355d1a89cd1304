/*
 * Retry action that reloads discovery into the same host layout.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class DiscoveryBalanceRetry(
    private val activity: MainActivity,
    private val host: LinearLayout,
) : () -> Unit {
    override fun invoke() {
        activity.loadDiscovery(host)
    }
}
