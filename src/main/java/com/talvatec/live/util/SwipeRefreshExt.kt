package com.talvatec.live.util

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvatec.live.R
import t4.e_2 as ColorCompat

/** 主界面统一下拉刷新配色与进度条背景，避免多处重复设置。 */
fun SwipeRefreshLayout.applyAppRefreshStyle() {
    // Black spinner drawn on a white disc, on every screen that calls this.
    setColorSchemeResources(R.color.black)
    setProgressBackgroundColorSchemeColor(ColorCompat.g(context, R.color.white))
}
