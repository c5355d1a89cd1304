/*
 * Callable action showing a fixed message that English is the only app language.
 */
package com.ralmenix.app

internal class LanguageMessageAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.showMessage("Language", "English is currently the available app language.")
    }
}
