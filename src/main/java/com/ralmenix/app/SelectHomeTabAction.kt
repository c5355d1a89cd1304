/*
 * Selects tab 1 through the shared selectTab cell; calling it before that cell is filled throws
 * UninitializedPropertyAccessException.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class SelectHomeTabAction(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>,
) : () -> Unit {
    override fun invoke() {

            (selectTab.element ?: throw UninitializedPropertyAccessException("lateinit property selectTab has not been initialized")).invoke(1)

    }
}
