/*
 * Draws a 60-degree arc that spins while loading is on. startLoading starts a background thread
 * that advances the start angle by 5 degrees about every 16 ms and posts a redraw, and stopLoading
 * clears the flag, hides the view and interrupts that thread. The loading flag is the signal
 * between the two threads, and detaching from the window stops the loop.
 */
package com.talvatec.live.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class LoadingView : View {
    private val paint = Paint()
    private val rectF = RectF()
    private var startAngle = 0f
    private val sweepAngle = 60f
    /**
     * Volatile so the loop thread sees a stopLoading write made on another thread and leaves its
     * loop.
     */
    @Volatile
    private var isLoading = false
    private var color: Int = Color.parseColor("#D32F2F")
    private var animationThread: Thread? = null

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Radius is half the shorter side less 10 px; a 100x60 view gives 30-10=20, a 40 px circle
        // centred at (50,30). A shorter side under 22 px gives a radius of 0 or less, so nothing
        // is drawn.
        val size = minOf(width, height) / 2 - 10
        if (size <= 0) return
        
        val centerX = width / 2
        val centerY = height / 2
        
        rectF.set(
            (centerX - size).toFloat(), 
            (centerY - size).toFloat(),
            (centerX + size).toFloat(), 
            (centerY + size).toFloat()
        )
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint)
    }
    
    fun setColor(color: Int) {
        this.color = color
        paint.color = color
        postInvalidate() // 可在任意线程调用
    }

    fun startLoading() {
        // This guard stops repeated calls from starting a second animation thread.
        if (isLoading) return
        isLoading = true
        visibility = VISIBLE
        
        // 在后台线程执行动画循环，避免阻塞主线程
        animationThread = Thread {
            while (isLoading) {
                startAngle += 5f
                // Wraps 355+5=360 back to 0, keeping the start angle within 0 up to 360.
                if (startAngle >= 360f) {
                    startAngle = 0f
                }
                postInvalidate() // 使用 postInvalidate 安全地在主线程更新UI
                try {
                    Thread.sleep(16) // 约 60 FPS
                } catch (e: InterruptedException) {
                    // Restores the interrupt status before breaking; the interrupt from
                    // stopLoading wakes the sleep, so the loop ends without waiting out the frame.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
        animationThread?.start()
    }

    /** The animation thread holds this view; it ends when the view leaves its window. */
    override fun onDetachedFromWindow() {
        stopLoading()
        super.onDetachedFromWindow()
    }

    fun stopLoading() {
        isLoading = false
        visibility = GONE
        animationThread?.interrupt()
        animationThread = null
    }
}
