/*
 * Selects tab 1 by calling the function held in `selectTab` at invoke time.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class TabSelectTab1Action(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>
) : () -> Unit {
    override fun invoke() = selectTab.element.invoke(1)
}
