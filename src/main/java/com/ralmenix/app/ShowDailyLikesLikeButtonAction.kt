/*
 * Invoking it changes no state and calls nothing.
 */
package com.ralmenix.app

/** Placeholder click action that does nothing. */
internal object ShowDailyLikesLikeButtonAction : () -> Unit {
    override fun invoke() {
    }
}
