/*
 * Receives WeChat's callbacks. Each launch hands the Intent to the shared SDK API, which calls
 * onReq or onResp, and then the activity finishes without showing anything. Only authorization
 * replies are forwarded, as a broadcast limited to this app's package; subclasses replace onResp
 * for other reply types.
 */
package com.talvatec.live.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talvatec.live.utils.APPUtils
import com.talvatec.live.utils.WeChatManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调入口：授权登录的结果以应用内广播转给登录页。[WXPayEntryActivity] 沿用同样的入口，处理转账结果。
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish follows handleIntent at once, so the activity never stays on screen.
        WeChatManager.getInstance().getApi(this).handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the reply now being handled rather than the one from
        // the first launch.
        setIntent(intent)
        WeChatManager.getInstance().getApi(this).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp !is SendAuth.Resp) return
        // setPackage keeps the broadcast inside this app, and the receiver must register for this
        // exact action string.
        val result = Intent(APPUtils.APPLICATIONID + ".WECHAT_LOGIN_RESULT").setPackage(packageName)
        when (resp.errCode) {
            // Only success carries the authorization code. Cancel sets one flag, and any other
            // error sets a flag plus the error code and text.
            BaseResp.ErrCode.ERR_OK -> result.putExtra("wechat_login_success", true).putExtra("wechat_auth_code", resp.code)
            BaseResp.ErrCode.ERR_USER_CANCEL -> result.putExtra("wechat_login_cancel", true)
            else -> result.putExtra("wechat_login_error", true)
                .putExtra("wechat_error_code", resp.errCode)
                .putExtra("wechat_error_message", resp.errStr)
        }
        sendBroadcast(result)
    }
}
