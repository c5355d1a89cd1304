/*
 * Forwards a tap to onClickCore with the activity, the container and the Ref holders of the photo's
 * id, the screen's back action and the primary photo's id.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityProfileClickListener(
    private val activity: MainActivity,
    private val container: LinearLayout,
    private val photoId: Ref.ObjectRef<*>,
    private val onBack: Ref.ObjectRef<*>,
    private val primaryPhotoId: Ref.ObjectRef<*>,
) : View.OnClickListener {
    override fun onClick(view: View) = onClickCore(activity, container, photoId, onBack, primaryPhotoId, view)
}
