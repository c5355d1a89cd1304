/*
 * Switches to tab 2 by calling whatever function the shared `selectTab` box holds when it is
 * invoked.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class ApprovalSelectTab2(private val selectTab: Ref.ObjectRef<(Int) -> Unit>) : () -> Unit {
    override fun invoke() = selectTab.element.invoke(2)
}
