/*
 * Success callback that ignores the result map and just runs the supplied submit action.
 */
package com.ralmenix.app

internal class ProfileChoiceResultHandler(val submitChoice: () -> Unit) : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) = submitChoice()
}
