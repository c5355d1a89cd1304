/*
 * Orders message maps by ascending createdAt. A missing or non-Long value counts as 0, so it sorts
 * first.
 */
package com.ralmenix.app

import kotlin.comparisons.compareValues

class CreatedAtComparator<T> : Comparator<T> {
            override fun compare(a:T,b:T) = compareValues((a as Map<*,*>)["createdAt"] as? Long ?: 0L,(b as Map<*,*>)["createdAt"] as? Long ?: 0L)
        }
