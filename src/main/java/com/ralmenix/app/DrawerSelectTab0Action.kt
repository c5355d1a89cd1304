/*
 * Drawer action that selects tab 0 through the shared `selectTab` box.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class DrawerSelectTab0Action(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>
) : () -> Unit {
    override fun invoke() = selectTab.element.invoke(0)
}
