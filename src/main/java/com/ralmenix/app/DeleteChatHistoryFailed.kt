/*
 * Reports a failed single-conversation delete through showError under a fixed title, with no
 * navigation.
 */
package com.ralmenix.app

internal class DeleteChatHistoryFailed(
    private val mainActivity: MainActivity,
) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) { mainActivity.showError("Could not delete conversation", error) }
}
