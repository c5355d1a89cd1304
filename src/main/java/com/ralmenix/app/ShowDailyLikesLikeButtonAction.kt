/*
 * Invoking it changes no state and calls nothing.
 */
package com.ralmenix.app

/** Placeholder click action that does nothing. */
private object ShowDailyLikesLikeButtonAction : () -> Unit {
    override fun invoke() {
    }
}
