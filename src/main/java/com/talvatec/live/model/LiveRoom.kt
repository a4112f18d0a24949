package com.talvatec.live.model

/**
 * 服务端直播间。status：0 即将开播，1 直播中，2 已结束。
 */
data class LiveRoom(
    var id: Int = 0,
    var title: String? = null,
    var anchorName: String? = null,
    var status: Int = 0,
    var onlineCount: Int = 0,
    var appointed: Boolean = false,
    var cover: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var duration: Int = 0
)
