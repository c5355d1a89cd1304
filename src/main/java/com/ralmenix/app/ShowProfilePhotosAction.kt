/*
 * Action that opens the profile photos screen through `showProfilePhotos`.
 */
package com.ralmenix.app

internal class ShowProfilePhotosAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.showProfilePhotos()
}
