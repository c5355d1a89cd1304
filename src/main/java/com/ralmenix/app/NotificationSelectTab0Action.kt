/*
 * Notification action that selects tab 0 by invoking the shared `selectTab` function.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class NotificationSelectTab0Action(
    private val selectTab: Ref.ObjectRef<(Int) -> Unit>
) : () -> Unit {
    override fun invoke() = selectTab.element.invoke(0)
}
