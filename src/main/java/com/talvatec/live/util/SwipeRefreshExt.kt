package com.talvatec.live.util

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvatec.live.R
import androidx.core.content.ContextCompat

/** 主界面统一下拉刷新配色与进度条背景，避免多处重复设置。 */
fun SwipeRefreshLayout.applyAppRefreshStyle() {
    // Black spinner drawn on a white disc, on every screen that calls this.
    setColorSchemeResources(R.color.black)
    setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.white))
}

/** Same style, for the callers that pass the layout as an argument. */
@JvmName("applyAppRefreshStyleTo")
fun applyAppRefreshStyle(layout: SwipeRefreshLayout) = layout.applyAppRefreshStyle()
