package com.talvatec.live.network

/**
 * 红包与观看接口的应答：data 内容随接口而定。
 */
data class ApiJsonModel(
    var code: Int = 0,
    var message: String? = null,
    var data: Any? = null
)
