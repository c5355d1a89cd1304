/*
 * Clickable text span that opens the policies and passes them an action that shows account
 * options.
 */
package com.ralmenix.app

import android.text.style.ClickableSpan
import android.view.View

internal class PolicyLinkSpan(private val activity: MainActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.showPolicies(ShowAccountOptionsAction(activity))
    }
}
