/*
 * Supplier that returns the api's current session token, read on each call and possibly null.
 */
package com.ralmenix.app

internal class LaravelSessionToken(
    private val activity: MainActivity,
) : () -> String? {
    override fun invoke(): String? {
        return activity.api.currentSessionToken()
    }
}
