/*
 * A no-op callback: invoke takes no arguments and does nothing.
 */
package com.ralmenix.app

internal object OpenChatEmptyAccept : () -> Unit {
    override fun invoke() {
    }
}
