/*
 * Zero-argument callback that does nothing, usable as a discovery completion hook.
 */
package com.ralmenix.app

internal object DiscoveryNoOp : (() -> Unit) {
    override fun invoke() {}
}
