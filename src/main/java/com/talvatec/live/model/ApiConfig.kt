package com.talvatec.live.model

/**
 * 服务端下发的应用配置（/api/Config）。
 */
data class ApiConfig(
    var hideLive: Boolean = false,
    var allowScreenRecording: Boolean = false,
    var liveSDKAppID: Int = 0,
    var userAgreement: String = "",
    var privacyPolicy: String = "",
    var baseUrl: String = "",
    var hideMall: Boolean? = null,
    var mustBinded: Boolean? = null,
    var homeUrl: String = "",
    var lastVersion: String? = null,
    var updatePrompt: String? = null,
    var forceUpdate: Boolean = false,
    /** 启动页图片，空表示不展示。 */
    var splashImage: String? = null
)
