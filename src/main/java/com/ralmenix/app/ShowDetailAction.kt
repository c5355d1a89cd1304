package com.ralmenix.app

/**
 * A callback that shows a message whose title and text are fixed when it is built.
 */
internal class ShowDetailAction(
    private val activity: MainActivity,
    private val detailTitle: String,
    private val detailText: String
) : () -> Unit {
    override fun invoke() {
        activity.showMessage(detailTitle, detailText)
    }
}
