/*
 * Callable wrapper that forwards each invocation to its onDone callback.
 */
package com.ralmenix.app

internal class HeaderDoneAction(private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDone()
    }
}
