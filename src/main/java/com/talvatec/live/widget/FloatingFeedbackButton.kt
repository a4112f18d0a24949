/*
 * An image button that follows the finger inside its parent once dragging is enabled. On release
 * it either reports its new x and y or counts as a click. Dragging is off by default, so normal
 * click handling applies until setEnableDragging(true) is called.
 */
package com.talvatec.live.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可拖动的悬浮反馈按钮；松手后报告新位置。
 */
class FloatingFeedbackButton(context: Context) : AppCompatImageView(context) {

    private var draggingEnabled = false
    private var positionListener: ((Float, Float) -> Unit)? = null
    private var downX = 0f
    private var downY = 0f
    private var moved = false

    fun setEnableDragging(enable: Boolean) {
        draggingEnabled = enable
    }

    fun setOnPositionChangedListener(listener: (Float, Float) -> Unit) {
        positionListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!draggingEnabled) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stores the finger's offset from the button's top-left corner in screen
                // coordinates, so the button does not jump under the finger when it moves.
                downX = event.rawX - x
                downY = event.rawY - y
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                // The button stays inside its parent.
                val parentView = parent as? View
                // The upper bound is floored at 0 so coerceIn never gets an empty range. When the
                // button is larger than its parent, or has no parent, it stays at 0.
                x = (event.rawX - downX).coerceIn(0f, ((parentView?.width ?: 0) - width).toFloat().coerceAtLeast(0f))
                y = (event.rawY - downY).coerceIn(0f, ((parentView?.height ?: 0) - height).toFloat().coerceAtLeast(0f))
                moved = true
            }
            // Any movement counts as a drag, so even a tiny wobble suppresses the click.
            // ACTION_CANCEL is not handled, so a cancelled drag reports nothing.
            MotionEvent.ACTION_UP -> if (moved) positionListener?.invoke(x, y) else performClick()
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }
}
