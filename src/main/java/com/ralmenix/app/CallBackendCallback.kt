/*
 * A stateless singleton, so every caller can reuse one instance.
 */
package com.ralmenix.app

object CallBackendCallback : (Map<*, *>) -> Unit {
    override fun invoke(response: Map<*, *>) {
        // Default success callback: ignores the response.
    }
}
