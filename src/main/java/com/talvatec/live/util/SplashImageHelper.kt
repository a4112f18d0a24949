/*
 * Preloads a splash image URL into Glide's caches and lets callers wait until that preload ends,
 * whether it succeeds or fails, before they move on. loadInto then shows an image in an ImageView,
 * with optional ready and failed callbacks. preload stores the trimmed URL in cachedUrl and clears
 * isPreloaded. Either listener outcome then calls notifyPreloaded, which sets the flag and runs
 * and empties the queued whenPreloaded callbacks, before preload's own onComplete runs. Both loads
 * use the full disk cache strategy, so a later loadInto with the same URL can be served from what
 * preload stored.
 */
package com.talvatec.live.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 启动页图：预加载与加载到 ImageView。
 * 支持预加载完成后的回调，便于判断是否可进入主界面。
 */
object SplashImageHelper {

    /**
     * Volatile so a value written from a Glide listener callback is visible to readers on other
     * threads.
     */
    @Volatile
    var isPreloaded: Boolean = false
        private set

    /**
     * Trimmed URL of the most recent preload call; it is "" when that call got a blank URL.
     */
    @Volatile
    var cachedUrl: String = ""
        private set

    /**
     * Copy-on-write, so whenPreloaded can add while notifyPreloaded is iterating without a
     * ConcurrentModificationException.
     */
    private val preloadCallbacks = CopyOnWriteArrayList<() -> Unit>()

    /**
     * Each queued callback runs at most once, because the list is cleared right after they are
     * invoked.
     */
    internal fun notifyPreloaded() {
        isPreloaded = true
        preloadCallbacks.forEach { it.invoke() }
        preloadCallbacks.clear()
    }

    /**
     * 用传入的 URL 加载进 ImageView，可选加载完成/失败回调。
     */
    fun loadInto(
        imageView: ImageView,
        url: String,
        onReady: (() -> Unit)? = null,
        onFailed: (() -> Unit)? = null
    ) {
        val u = url.trim()
        // A blank or whitespace-only URL such as "  " is reported as a failure at once, and no
        // Glide request starts.
        if (u.isEmpty()) {
            onFailed?.invoke()
            return
        }
        // Glide.with(imageView) binds the request to the lifecycle of the view's host, so it is
        // cancelled along with that screen.
        Glide.with(imageView)
            .load(u)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    onFailed?.invoke()
                    // Returning false lets Glide carry on with its normal handling of the target,
                    // so the listener only observes the result.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    onReady?.invoke()
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * 预加载图片并记录地址；完成（成功或失败）后触发所有 whenPreloaded 的回调。
     */
    fun preload(context: Context, url: String, onComplete: (() -> Unit)? = null) {
        // The URL is stored before the empty check, so a blank URL leaves cachedUrl as "".
        cachedUrl = url.trim()
        if (cachedUrl.isEmpty()) {
            // An empty URL counts as finished immediately, so whenPreloaded waiters are released
            // instead of waiting for a request that never starts.
            notifyPreloaded()
            onComplete?.invoke()
            return
        }
        // The flag is cleared so that callbacks registered from now on queue until this request
        // ends.
        isPreloaded = false
        // The application context keeps the preload independent of any activity's lifecycle.
        Glide.with(context.applicationContext)
            .load(cachedUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failure also completes the preload, so the splash flow moves on even when
                    // the image can't be fetched.
                    notifyPreloaded()
                    onComplete?.invoke()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    notifyPreloaded()
                    onComplete?.invoke()
                    return false
                }
            })
            .preload()
    }

    /** 预加载完成后执行回调；若已预加载完成则立即执行。 */
    fun whenPreloaded(callback: () -> Unit) {
        // If a preload has already finished, the callback runs synchronously on the caller's
        // thread.
        if (isPreloaded) {
            callback()
        } else {
            preloadCallbacks.add(callback)
        }
    }
}
