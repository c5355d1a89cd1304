/*
 * Wraps a back callback so it can be passed on as a click action.
 */
package com.ralmenix.app

internal class SupportChatBackAction(
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onBack()
    }
}
