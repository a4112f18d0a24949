/*
 * Loads a video cover into an ImageView with Glide. Glide keeps both the source and the
 * transformed image in its disk cache and shows one placeholder drawable while loading and on
 * failure.
 */
package com.talvatec.live.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talvatec.live.R

/**
 * 视频封面加载：加载中与失败都显示占位图。
 */
object VideoCoverLoader {

    /**
     * Glide.with(imageView) ties the request to the view's lifecycle, so the load stops when the
     * screen goes away.
     */
    fun load(imageView: ImageView, url: String?) {
        Glide.with(imageView)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.image_placeholder_background)
            .error(R.drawable.image_placeholder_background)
            .into(imageView)
    }
}
