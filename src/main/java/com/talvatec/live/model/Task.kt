package com.talvatec.live.model

/**
 * 直播间任务。duration 为观看任务的秒数；finished 表示已完成。
 */
data class Task(
    var id: Int = 0,
    var name: String? = null,
    var condition: String? = null,
    var reward: String? = null,
    var duration: Int = 0,
    var finished: Boolean = false
)
