/*
 * A sent-callback that does nothing, for callers with no follow-up step.
 */
package com.ralmenix.app

internal object NoOpSentCallback : () -> Unit {
    override fun invoke() = Unit
}
