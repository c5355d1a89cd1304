/*
 * A shared callback that does nothing, for buttons that need an action.
 */
package com.ralmenix.app

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
