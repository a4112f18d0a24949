package com.talvatec.live.model

/**
 * 通用应答：code 为 0 表示成功。
 */
data class AppResponse(
    var code: Int = 0,
    var message: String? = null
)
