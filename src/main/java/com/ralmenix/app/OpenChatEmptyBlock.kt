/*
 * Stateless singleton no-op; invoke returns at once with no effect.
 */
package com.ralmenix.app

internal object OpenChatEmptyBlock : () -> Unit {
    override fun invoke() {
    }
}
