/*
 * Returns to tab 1 through the shared selectTab cell after a load; it throws if that cell is still
 * null.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class SelectHomeTabAfterLoadAction(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>,
) : () -> Unit {
    override fun invoke() {

            (selectTab.element ?: throw UninitializedPropertyAccessException("lateinit property selectTab has not been initialized")).invoke(1)

    }
}
