/*
 * Sorts (time, text) pairs ascending by their first value, the time.
 */
package com.ralmenix.app

class PollMemberNotificationsComparator : Comparator<Pair<Long, String>> {
    override fun compare(a: Pair<Long, String>, b: Pair<Long, String>): Int = compareValues(a.first, b.first)
}
