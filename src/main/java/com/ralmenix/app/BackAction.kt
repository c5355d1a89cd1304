/*
 * Callable wrapper that forwards each invocation to onDone; SettingsErrorHandler uses it for the
 * Back button.
 */
package com.ralmenix.app

internal class BackAction(private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDone()
    }
}
