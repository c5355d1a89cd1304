/*
 * This success callback does nothing, so the published result is discarded.
 */
package com.ralmenix.app

/** Ignores the result of publishing the chat key. */
internal object PublishChatKeyIgnoreHandler : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {}
}
