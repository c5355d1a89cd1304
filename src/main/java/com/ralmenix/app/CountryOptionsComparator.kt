/*
 * Orders pairs by their second element compared as lowercase strings, and the cast throws when a
 * second element is not a String.
 */
package com.ralmenix.app

class CountryOptionsComparator<T> : Comparator<Pair<*, *>> {
    override fun compare(a: Pair<*, *>,b: Pair<*, *>,): Int {
        return compareValues((a.second as String).lowercase(), (b.second as String).lowercase())
    }
}
