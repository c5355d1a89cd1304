/*
 * Switches to tab 4 by calling the function held in `selectTab` when invoked.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class ApprovalSelectTab4(private val selectTab: Ref.ObjectRef<(Int) -> Unit>) : () -> Unit {
    override fun invoke() = selectTab.element.invoke(4)
}
