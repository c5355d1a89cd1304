/*
 * Reopens the membership and coins screen in host, passing the same onBack, when invoked.
 */
package com.ralmenix.app

import android.widget.LinearLayout

internal class RetryMembershipCoinsAction(private val activity: MainActivity, private val host: LinearLayout, private val onBack: () -> Unit) : () -> Unit { override fun invoke() {
    activity.showMembershipAndCoins(host, onBack) } }
