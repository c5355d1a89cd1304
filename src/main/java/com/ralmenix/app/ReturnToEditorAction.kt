/*
 * A zero-argument callback that passes the shared photo URL, gallery and renderEditor holders to
 * the activity's returnToEditor.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Ref

internal class ReturnToEditorAction(
    private val activity: MainActivity,
    private val photoUrl: Ref.ObjectRef<String>,
    private val photoGallery: Ref.ObjectRef<Any?>,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
) : () -> Unit {
    override fun invoke() {
        activity.returnToEditor(photoUrl, photoGallery, renderEditor)
    }
}
