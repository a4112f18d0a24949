/*
 * Draws ten dots that move outward from the view centre in a ring while fading out, over a
 * 1.2-second animation started by startEffect.
 */
package com.talvatec.live.Living

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * 任务完成时的星光效果：一圈星点由中心向外散开并淡出。
 */
class StarEffectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 200, 40) }
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun startEffect() {
        // Calling again cancels a running effect and restarts it from 0.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1200
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn when no animation is running, so the view is blank at rest.
        if (animator?.isRunning != true) return
        val cx = width / 2f
        val cy = height / 2f
        // In a 200×300 view at progress 0.5, the dots sit 200 × 0.4 × 0.5 = 40 px from the centre,
        // with alpha 127.
        val distance = minOf(width, height) * 0.4f * progress
        paint.alpha = ((1f - progress) * 255).toInt()
        for (i in 0 until STARS) {
            // The dots are spaced evenly: 36° apart for ten.
            val angle = Math.PI * 2 * i / STARS
            canvas.drawCircle(cx + (cos(angle) * distance).toFloat(), cy + (sin(angle) * distance).toFloat(), 12f, paint)
        }
    }

    companion object {
        private const val STARS = 10
    }
}
