package com.talvatec.live.model

/**
 * 视频条目。statusCode：0 未学习，1 已学习，2 可补领。
 */
data class TodayVideo(
    var id: String? = null,
    var title: String? = null,
    var imageUrl: String? = null,
    var videoUrl: String? = null,
    var videoUrl2: String? = null,
    var hits: String? = null,
    var statusCode: Int = 0,
    var status: String = ""
)
