package com.talvatec.live.model

/**
 * 当前用户信息（/api/User/Info）。
 */
data class UserInfo(
    var id: Int = 0,
    var nickname: String = "",
    var avatar: String = "",
    var mobile: String? = null,
    var serviceUrl: String = "",
    var shopID: Int = 0,
    var instructorMobile: String = "",
    var servicePhone: String = "",
    var jdBaseUrl: String = "",
    var exchangeID: String = "",
    var membershipLevel: String = "",
    var pointsRemaining: Int = 0,
    var redPackets: Int = 0,
    var checkinDays: Int = 0,
    var userType: Int = 0
)
