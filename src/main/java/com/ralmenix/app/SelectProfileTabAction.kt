/*
 * Selects tab 4 through the shared selectTab cell; it throws UninitializedPropertyAccessException
 * while that cell is still null.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class SelectProfileTabAction(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>,
) : () -> Unit {
    override fun invoke() {

            (selectTab.element ?: throw UninitializedPropertyAccessException("lateinit property selectTab has not been initialized")).invoke(4)

    }
}
