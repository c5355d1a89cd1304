/*
 * Wraps onComplete as a click action whose only step is running it.
 */
package com.ralmenix.app

internal class ShowDailyLikesIfDueContinueAction(
    private val onComplete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onComplete()
    }
}
