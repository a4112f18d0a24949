/*
 * Turns flings on an attached view into up, down, left or right callbacks on an OnSwipeListener.
 * attach installs a touch listener that feeds each event to a GestureDetector and then to the view
 * itself. The detector's onFling picks the direction.
 */
package com.talvatec.live.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 把视图上的滑动手势转给 [OnSwipeListener]。
 */
class GestureNavigationManager(context: Context, private val listener: OnSwipeListener) {

    interface OnSwipeListener {
        fun onSwipeDown()
        fun onSwipeUp()
        fun onSwipeLeft()
        fun onSwipeRight()
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // e1 can be null when the detector did not see the gesture's down event; such flings
            // are ignored.
            val start = e1 ?: return false
            val dx = e2.x - start.x
            val dy = e2.y - start.y
            // The longer axis decides the direction; shorter moves than SWIPE_MIN_PX are taps.
            when {
                // Example: dx = 200 and dy = -90 is horizontal and longer than 120 px, so it calls
                // onSwipeRight. dx = 50 and dy = -300 calls onSwipeUp.
                abs(dx) > abs(dy) && abs(dx) > SWIPE_MIN_PX -> if (dx > 0) listener.onSwipeRight() else listener.onSwipeLeft()
                // This branch is also reached when dx is longer but under the threshold. In that
                // case dy is smaller still, so the test fails and false is returned.
                abs(dy) > SWIPE_MIN_PX -> if (dy > 0) listener.onSwipeDown() else listener.onSwipeUp()
                else -> return false
            }
            return true
        }
    })

    /** The view keeps its own touch handling; the gesture is only observed. */
    fun attach(view: View) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener { v, event ->
            detector.onTouchEvent(event)
            v.onTouchEvent(event)
        }
    }

    companion object {
        /**
         * The threshold is in raw pixels, not dp, so on a denser screen the same value is a
         * shorter physical move.
         */
        private const val SWIPE_MIN_PX = 120
    }
}
