/*
 * Orders message maps by ascending createdAt. A missing or non-Long value counts as 0, so it sorts
 * first.
 */
package com.ralmenix.app

class CreatedAtComparator : Comparator<Map<*, *>> {
    override fun compare(a: Map<*, *>, b: Map<*, *>) = compareValues(a["createdAt"] as? Long ?: 0L, b["createdAt"] as? Long ?: 0L)
}
