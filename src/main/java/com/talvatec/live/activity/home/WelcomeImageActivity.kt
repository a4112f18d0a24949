/*
 * Shows the preloaded splash image, then moves on through next() when the user taps skip or after
 * SHOW_MS (3000 ms), whichever comes first. The moved flag makes sure only one of these two
 * triggers navigates, and onDestroy cancels the pending timer.
 */
package com.talvatec.live.activity.home

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.util.SplashImageHelper

/**
 * 启动图：显示预加载的图片，点“跳过”或 3 秒后进入下一页。
 */
class WelcomeImageActivity : BaseActivity<ViewBinding>() {

    /**
     * Bound to the main looper, so the delayed next() runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Becomes true on the first call to next(); later calls from the timer or the skip button
     * return early.
     */
    private var moved = false

    override fun getLayoutRes() = R.layout.activity_welcome_image

    override fun initView() {
        val image = findViewById<ImageView>(R.id.iv_welcome_image)
        // Loading waits until the preload started by SplashActivity has finished, then uses the
        // cached URL.
        SplashImageHelper.whenPreloaded {
            SplashImageHelper.loadInto(image, SplashImageHelper.cachedUrl)
        }
        findViewById<View>(R.id.tv_skip).setOnClickListener { next() }
    }

    override fun initData() {
        handler.postDelayed({ next() }, SHOW_MS)
    }

    private fun next() {
        if (moved || isFinishing) return
        moved = true
        startActivity(SplashActivity.nextIntent(this))
        finish()
    }

    override fun onDestroy() {
        // Dropping pending messages stops the timer from calling next() after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val SHOW_MS = 3000L
    }
}
