/*
 * Writes the picked want-children option into the shared details map under "wantChildren".
 */
package com.ralmenix.app

internal class WantChildrenSelected(private val details: LinkedHashMap<String, Any?>) : (String) -> Unit {
    override fun invoke(value: String) {
        setTextDetail(details, "wantChildren", value)
    }
}
