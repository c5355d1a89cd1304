/*
 * Success callback that discards every result map it receives.
 */
package com.ralmenix.app

internal object PresenceResultIgnorer : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        // The heartbeat response is not used.
    }
}
