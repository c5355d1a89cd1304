/*
 * A send-response handler that ignores the result map entirely.
 */
package com.ralmenix.app

internal object NoOpSendResponseHandler : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) = Unit
}
