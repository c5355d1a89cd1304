/*
 * Reports a failed chat start to the user through MainActivity.showError with a fixed title.
 */
package com.ralmenix.app

internal class MainActivityOnlineMemberError(
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) = activity.showError("Could not start this chat", error)
}
