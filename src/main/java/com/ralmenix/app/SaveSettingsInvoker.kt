/*
 * Invokes whatever function the shared reference holds at call time, so later reassignments of it
 * take effect.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class SaveSettingsInvoker(private val saveSettings: Ref.ObjectRef<() -> Unit>) : () -> Unit {
    override fun invoke() {
        saveSettings.element()
    }
}
