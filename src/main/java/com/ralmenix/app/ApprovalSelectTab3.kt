/*
 * Switches to tab 3 by calling the function in `selectTab` at call time, so a later reassignment
 * still takes effect.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class ApprovalSelectTab3(private val selectTab: Ref.ObjectRef<(Int) -> Unit>) : () -> Unit {
    override fun invoke() = selectTab.element.invoke(3)
}
