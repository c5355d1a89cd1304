/*
 * Orders (code, name) pairs by their second element compared as lowercase strings.
 */
package com.ralmenix.app

class CountryOptionsComparator : Comparator<Pair<String, String>> {
    override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int {
        return compareValues(a.second.lowercase(), b.second.lowercase())
    }
}
