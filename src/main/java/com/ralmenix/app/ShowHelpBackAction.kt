/*
 * A click action whose only step is running the supplied onBack function.
 */
package com.ralmenix.app

/** Runs the back action from help. */
internal class ShowHelpBackAction(
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
                onBack()
    }
}
