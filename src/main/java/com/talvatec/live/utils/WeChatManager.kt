package com.talvatec.live.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信 SDK 的应用级入口：注册应用并提供共用的 [IWXAPI]。
 */
class WeChatManager private constructor() {

    private var api: IWXAPI? = null

    fun init(context: Context, appId: String) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        }
        // Registration fails while WeChat is not installed; it is tried again on the next init.
        api!!.registerApp(appId)
    }

    /** The shared API, created on first use when init has not run yet. */
    fun getApi(context: Context): IWXAPI {
        if (api == null) {
            init(context, APPUtils.WECHAT_APP_ID)
        }
        return api!!
    }

    companion object {
        private val shared by lazy { WeChatManager() }

        @JvmStatic
        fun getInstance(): WeChatManager = shared
    }
}
