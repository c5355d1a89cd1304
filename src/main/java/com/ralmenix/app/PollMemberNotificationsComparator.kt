/*
 * Sorts Pair elements ascending by their first value read as a Long; any other element throws on
 * the cast.
 */
package com.ralmenix.app

import kotlin.comparisons.compareValues

class PollMemberNotificationsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Pair<*, *>).first as Long, (b as Pair<*, *>).first as Long)
}
