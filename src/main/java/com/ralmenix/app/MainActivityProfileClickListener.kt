/*
 * Forwards a tap to onClickCore with the activity, the container and three Ref holders, so the
 * core can read or replace what those holders share.
 */
package com.ralmenix.app

import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityProfileClickListener(
    private val activity: MainActivity,
    private val container: LinearLayout,
    private val firstRef: Ref.ObjectRef<*>,
    private val secondRef: Ref.ObjectRef<*>,
    private val thirdRef: Ref.ObjectRef<*>,
) : View.OnClickListener {
    override fun onClick(view: View) = onClickCore(activity, container, firstRef, secondRef, thirdRef, view)
}
