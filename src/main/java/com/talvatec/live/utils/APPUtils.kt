package com.talvatec.live.utils

/**
 * 应用常量。
 */
object APPUtils {
    /** 应用包名，广播 action 的前缀。 */
    const val APPLICATIONID = "com.talvatec.live"

    /** 请求头 X-Market 的默认值。 */
    const val HEADER = "talvatec-live"

    const val WECHAT_APP_ID = "wx5c2f7a1e9b3d4f60"
}
