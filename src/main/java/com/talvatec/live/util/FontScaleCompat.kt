package com.talvatec.live.util

import android.content.Context
import android.content.res.Configuration
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.cache.SharedPrefCache

/**
 * 应用内字号缩放。缩放因子保存在应用缓存中，清空缓存（退出登录）即恢复默认。
 */
object FontScaleCompat {

    const val KEY_FONT_SCALE = "font_scale"

    /** Read straight from the preferences file, since Application.attachBaseContext runs before any app context exists. */
    fun scaleOf(context: Context): Float {
        val scale = context.getSharedPreferences(SharedPrefCache.PREFS_NAME, Context.MODE_PRIVATE)
            .runCatching { getFloat(KEY_FONT_SCALE, 1f) }.getOrDefault(1f)
        return if (scale > 0f) scale else 1f
    }

    /** Saves the factor; screens opened afterwards pick it up through [wrap]. */
    fun setScale(context: Context, scale: Float) {
        AppCacheManager.getInstance(context).save(KEY_FONT_SCALE, scale.toDouble(), AppCacheManager.CacheType.DOUBLE)
    }

    fun wrap(base: Context): Context {
        val config = Configuration(base.resources.configuration)
        config.fontScale = scaleOf(base)
        return base.createConfigurationContext(config)
    }

    /** Puts the saved factor (1 when none is saved) back on this context's resources. */
    fun restore(context: Context) {
        val res = context.resources
        val config = Configuration(res.configuration)
        config.fontScale = scaleOf(context)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
    }
}
