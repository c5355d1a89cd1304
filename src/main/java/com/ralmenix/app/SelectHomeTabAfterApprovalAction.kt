/*
 * Switches to tab 1 through the shared selectTab cell, and throws
 * UninitializedPropertyAccessException while that cell is still unset.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class SelectHomeTabAfterApprovalAction(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>,
) : () -> Unit {
    override fun invoke() {

            (selectTab.element ?: throw UninitializedPropertyAccessException("lateinit property selectTab has not been initialized")).invoke(1)

    }
}
