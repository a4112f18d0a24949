package com.talvatec.live.utils

import android.content.Context

/**
 * 首页持有的视频分类管理器。
 */
class VideoCategoryManager(val context: Context)
