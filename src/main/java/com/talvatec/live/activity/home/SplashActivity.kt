/*
 * Launch step: fetches the API config, then either starts preloading the configured splash image
 * and opens WelcomeImageActivity, or goes straight to the screen chosen by nextIntent. It finishes
 * itself in both cases, so Back never returns here. The nextIntent routing is shared with
 * WelcomeImageActivity so both screens send the user to the same place.
 */
package com.talvatec.live.activity.home

import android.app.Activity
import android.content.Intent
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.activity.mine.LoginActivity
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.util.SplashImageHelper

/**
 * 启动页：拉取配置；配置了启动图时预加载后进入 [WelcomeImageActivity]，否则直接进入首页或登录页。
 */
class SplashActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_splash

    override fun initView() {}

    override fun initData() {
        val cache = AppCacheManager.getInstance(this)
        cache.fetchApiConfig("") { cfg ->
            if (isFinishing) return@fetchApiConfig
            // A splash image value of only whitespace counts as none.
            val image = cfg.splashImage?.trim().orEmpty()
            if (image.isNotEmpty()) {
                // WelcomeImageActivity waits for this preload through whenPreloaded before it
                // draws the image.
                SplashImageHelper.preload(this, image)
                startActivity(Intent(this, WelcomeImageActivity::class.java))
            } else {
                startActivity(nextIntent(this))
            }
            finish()
        }
    }

    companion object {
        /** Signed in goes to the main screen, otherwise to login. */
        fun nextIntent(activity: Activity): Intent = Intent(
            activity,
            if (AppCacheManager.getInstance(activity).isLogin()) MainActivity::class.java else LoginActivity::class.java
        )
    }
}
