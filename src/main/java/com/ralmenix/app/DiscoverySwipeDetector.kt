/*
 * Turns touches on a discovery card into actions. A tap opens the profile's public details, and a
 * long horizontal fling slides the card off screen and then submits a like or a pass. Returning
 * true from onDown makes the detector keep tracking the gesture, so the tap and fling callbacks
 * can fire. The choice is only submitted after the slide ends, and running out of coins opens the
 * coin store in coinStoreHost.
 */
package com.ralmenix.app

import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.math.abs

class DiscoverySwipeDetector(
    private val activity: MainActivity,
    private val profile: Map<*, *>,
    private val card: FrameLayout,
    private val uid: String,
    private val reload: () -> Unit,
    private val name: String,
    private val path: String?,
    private val coinStoreHost: LinearLayout,
) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = true
    override fun onSingleTapUp(e: MotionEvent): Boolean {
            activity.showPublicProfileDetails(profile)
            return true
        
    }

    override fun onFling(
        start: MotionEvent?,
        end: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ): Boolean {
            // The start event can be null, and with no start point there is no distance to
            // measure, so the fling is left unhandled.
            val first = start ?: return false
            val dx = end.x - first.x
            val dy = end.y - first.y
            // Only a long, mostly horizontal fling counts as a swipe; right means like.
            if (abs(dx) < activity.dp(90) || abs(dx) < abs(dy) * 1.2f) return false
            // Example: dx 300 with dy 200 passes the ratio test because 300 is at least 240 (200 ×
            // 1.2), if 300 also reaches dp(90). With dy 260 the threshold becomes 312 and the
            // fling is rejected.
            val liked = dx > 0f
            // The card moves dp(460) sideways and tilts 12 degrees toward the swipe over 160 ms,
            // and only then is the choice sent.
            card.animate().translationX(if (liked) activity.dp(460).toFloat() else (-activity.dp(460)).toFloat()).rotation(if (liked) 12f else -12f).setDuration(160).withEndAction { onFlingEnd(activity, card, uid, liked, reload, name, path, profile, coinStoreHost) }.start()
            return true
        
    }

    /**
     * Sends the like or pass and wires out-of-coins to open the coin store in coinStoreHost.
     */
    private fun onFlingEnd(activity: MainActivity, card: FrameLayout, uid: String, liked: Boolean, reload: () -> Unit, name: String, path: String?, profile: Map<*, *>, coinStoreHost: LinearLayout) {
                activity.submitProfileChoice(card, uid, liked, reload, name, path, profile, onOutOfCoins = DiscoverySwipeFlingCoinStoreOpen(activity, coinStoreHost))
            
    }
}
