/*
 * Stores the picked marital status directly in the shared relationship holder, replacing the old
 * value.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class MaritalStatusSelected(private val relationship: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        relationship.element = value
    }
}
