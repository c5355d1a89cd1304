/*
 * Shows a failed Ralmenix Plus checkout through the activity's error display.
 */
package com.ralmenix.app

internal class MinglePlusPurchaseFailed(private val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        activity.showError("Could not start Ralmenix Plus checkout", error)
    }
}
