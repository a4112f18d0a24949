package com.talvatec.live.model

/**
 * 红包记录；receivedTime 为空或“未领”表示未领取。
 */
data class RedPacket(
    var id: Int = 0,
    var amount: Double = 0.0,
    var type: String? = null,
    var receivedTime: String = ""
)
