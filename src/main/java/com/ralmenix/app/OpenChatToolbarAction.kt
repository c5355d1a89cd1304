/*
 * Runs whatever chat-options function is in a shared reference at click time, so the reference can
 * be filled after this action is built.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

/** Opens the chat options from the chat toolbar. */
internal class OpenChatToolbarAction(
    private val openChatOptions: Ref.ObjectRef<() -> Unit>
) : () -> Unit {
    override fun invoke() {
                // An empty reference throws rather than silently doing nothing.
                val options = openChatOptions.element
                    ?: throw UninitializedPropertyAccessException("lateinit property openChatOptions has not been initialized")
                options()
    }
}
