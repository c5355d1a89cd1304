/*
 * Reports a failed block through showError under a fixed title, with no navigation here.
 */
package com.ralmenix.app

internal class BlockChatFailed(
    private val mainActivity: MainActivity,
) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) { mainActivity.showError("Could not block profile", error) }
}
