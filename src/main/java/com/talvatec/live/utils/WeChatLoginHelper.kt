/*
 * Starts WeChat authorization through the shared SDK API. The result comes back later to
 * WXEntryActivity, not to this class.
 */
package com.talvatec.live.utils

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * 微信授权登录：发出 SendAuth 请求，结果由 wxapi.WXEntryActivity 以广播回传。
 */
class WeChatLoginHelper(private val context: Context) {

    /**
     * If nothing has created and registered the SDK API yet, that happens here, when the helper is
     * built.
     */
    private val api = WeChatManager.getInstance().getApi(context)

    fun isWeChatInstalled(): Boolean = api.isWXAppInstalled

    fun performWeChatLogin(state: String): Boolean {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = state
        return api.sendReq(req)
    }
}
