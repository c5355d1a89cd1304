/*
 * Advances the home hero image one step, then posts itself again four seconds later. A single post
 * therefore starts a rotation that repeats until the hero detaches or the activity finishes or is
 * destroyed.
 */
package com.ralmenix.app

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.jvm.internal.Ref

class HeroImageRotator internal constructor(private val hero: FrameLayout, private val activity: MainActivity, private val heroImageIndex: Ref.IntRef, private val photo: ImageView, private val heroIndicators: List<View>) : Runnable {
    override fun run() {
        // Stop rotating once the hero view is gone or the activity is closing.
        if (!(hero.isAttachedToWindow && !activity.isFinishing && !activity.isDestroyed)) {
            return
        }
        // Asks for the image one past the current shared index; the index is not bounded here.
        MainActivity.showHeroImage(
            heroImageIndex,
            activity,
            heroIndicators,
            photo,
            hero,
            heroImageIndex.element + 1,
        )
        // Reposting on the photo view schedules the next step on that view's queue.
        photo.postDelayed(this, 4000L)
    }

}
