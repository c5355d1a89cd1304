/*
 * Ties two animators to a view's window attachment: both start when the view attaches and are
 * cancelled when it detaches, so they run only while it is attached.
 */
package com.ralmenix.app

import android.animation.ObjectAnimator
import android.view.View

class MainActivityFloatingMotionListener(
    private val translation: ObjectAnimator,
    private val pulse: ObjectAnimator,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(attachedView: View) {
        translation.start()
        pulse.start()
    }

    override fun onViewDetachedFromWindow(detachedView: View) {
        translation.cancel()
        pulse.cancel()
    }
}
