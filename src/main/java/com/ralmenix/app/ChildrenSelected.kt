/*
 * Records the chosen children answer in the shared children holder, which the other editor
 * callbacks also receive.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class ChildrenSelected(private val children: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // "Prefer not to say" is stored as an empty value
        children.element = if (value == "Prefer not to say") "" else value
    }
}
