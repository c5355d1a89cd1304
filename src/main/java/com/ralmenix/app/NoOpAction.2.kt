/*
 * A callback that does nothing, for places that require one.
 */
package com.ralmenix.app

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
