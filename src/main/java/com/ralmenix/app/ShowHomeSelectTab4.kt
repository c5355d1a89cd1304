/*
 * Selects tab 4 through the shared selectTab holder, read at call time; a still-null holder throws
 * UninitializedPropertyAccessException.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class ShowHomeSelectTab4(private val selectTab: Ref.ObjectRef<(Int) -> Unit>) : () -> Unit { override fun invoke() { (selectTab.element ?: throw UninitializedPropertyAccessException("lateinit property selectTab has not been initialized")).invoke(4) } }
