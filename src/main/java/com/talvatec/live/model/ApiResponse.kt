package com.talvatec.live.model

/**
 * 带数据的通用应答：code 为 0 表示成功。
 */
data class ApiResponse<T>(
    var code: Int = 0,
    var message: String? = null,
    var data: T? = null
)
