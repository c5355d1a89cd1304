/*
 * Opens photo management inside host and gives it a return action built from the same Ref holders
 * it was given, so returnToEditor later works on those same holders.
 */
package com.ralmenix.app

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class BeginProfileEditPrimaryPhotoManageAction(
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val photoUrl: Ref.ObjectRef<String>,
    private val photoGallery: Ref.ObjectRef<Any?>,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
) : () -> Unit {
    override fun invoke() {
        activity.showPhotoManagement(host, BeginProfileEditPrimaryPhotoReturnAction(activity, photoUrl, photoGallery, renderEditor))
    }
}
