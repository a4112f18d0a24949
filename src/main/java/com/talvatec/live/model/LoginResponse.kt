package com.talvatec.live.model

import java.util.Date

/**
 * 登录应答（短信、密码、微信、一键登录共用）。
 */
data class LoginResponse(
    var accessToken: String? = null,
    var mobile: String? = null,
    var openID: String? = null,
    var userID: Int? = null,
    var exchangeID: String? = null,
    var expires: Date? = null
)
