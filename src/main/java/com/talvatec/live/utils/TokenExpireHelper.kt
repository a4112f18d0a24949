/*
 * Installs an activity lifecycle callback that checks the locally cached token on every resume and
 * forces a fresh login when it has expired. checkAndForceLogin can also be called directly; it
 * returns true when the caller should stop initializing. The shared redirecting flag makes
 * concurrent expired checks redirect only once. It clears again once a later check finds no token
 * or a valid one.
 */
package com.talvatec.live.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.talvatec.live.activity.home.SplashActivity
import com.talvatec.live.activity.home.WelcomeImageActivity
import com.talvatec.live.activity.mine.LoginActivity
import com.talvatec.live.activity.mine.SmsLoginActivity
import com.talvatec.live.activity.mine.WeChatAuthActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.util.FontScaleCompat

import java.util.concurrent.atomic.AtomicBoolean

/**
 * token 过期检测：每次任意 Activity 进入 RESUMED（含从后台切回）都校验本地 token 有效期，
 * 已过期则清缓存并跳登录；白名单页不检测，避免死循环；防抖避免多 Activity 同时跳转。
 */
object TokenExpireHelper {

    // 这些页面不需要先校验登录态：避免 Login 自己跳自己、OAuth 回调重入等
    private val skipPages: Set<Class<out Activity>> = setOf(
        SplashActivity::class.java,
        WelcomeImageActivity::class.java,
        LoginActivity::class.java,
        SmsLoginActivity::class.java,
        WeChatAuthActivity::class.java
    )

    private val redirecting = AtomicBoolean(false)

    @JvmStatic
    fun install(application: Application) {
        // Each call registers another callback, so install is meant to run once per Application.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // The boolean result is ignored here; the redirect happens as a side effect.
                checkAndForceLogin(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** token 已过期（已触发或正在跳转登录）时返回 true，调用方无需再继续初始化 */
    @JvmStatic
    fun checkAndForceLogin(activity: Activity): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        // Matches the exact class only, so subclasses of these pages are still checked.
        if (activity.javaClass in skipPages) return false

        val cache = AppCacheManager.getInstance(activity)
        // 未登录（无 token）走游客，不需要拦截
        if (cache.getToken().isEmpty()) {
            redirecting.set(false)
            return false
        }
        // 本地未过期直接放行
        if (cache.isTokenValid()) {
            redirecting.set(false)
            return false
        }

        // Only the first caller to flip the flag performs the redirect. Later callers return true
        // without starting another login screen.
        if (!redirecting.compareAndSet(false, true)) return true

        cache.clearAllCache()
        FontScaleCompat.restore(activity)
        Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
        // NEW_TASK combined with CLEAR_TASK discards the existing task stack, so the login screen
        // becomes its only activity.
        activity.startActivity(
            Intent(activity, LoginActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        activity.finish()
        return true
    }
}
