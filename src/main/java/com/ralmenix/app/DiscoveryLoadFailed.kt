/*
 * Discovery failure callback; it runs onComplete first, then reports the error through showError.
 */
package com.ralmenix.app

internal class DiscoveryLoadFailed(
    private val onComplete: () -> Unit,
    private val activity: MainActivity,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        onComplete()
        activity.showError("Could not load discovery", error)
    }
}
