/*
 * Forwards a tap to MainActivity.onClickCore with the member id, name, photo, status and profile
 * captured at construction.
 */
package com.ralmenix.app

import android.view.View

class MainActivityClickListener(
    private val activity: MainActivity,
    private val id: String,
    private val name: String,
    private val photo: String,
    private val status: String,
    private val profile: Map<*, *>,
) : View.OnClickListener {
    override fun onClick(view: View) = MainActivity.onClickCore(activity, id, name, photo, status, profile, view)
}
