/*
 * Opens profile photos from the rejected-verification view via `showProfilePhotos`.
 */
package com.ralmenix.app

internal class RejectedShowProfilePhotosAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.showProfilePhotos()
}
