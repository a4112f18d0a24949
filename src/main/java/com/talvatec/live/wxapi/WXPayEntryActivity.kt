package com.talvatec.live.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.utils.WeChatManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信商家转账（补领红包）的回调入口：结果以应用内广播通知，并留下完成标记供页面恢复时刷新。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val ACTION_WECHAT_TRANSFER_DONE = "com.talvatec.live.ACTION_WECHAT_TRANSFER_DONE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatManager.getInstance().getApi(this).handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatManager.getInstance().getApi(this).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        resp ?: return
        AppCacheManager.getInstance(this).save("wechat_transfer_done", "1", AppCacheManager.CacheType.STRING)
        sendBroadcast(
            Intent(ACTION_WECHAT_TRANSFER_DONE)
                .setPackage(packageName)
                .putExtra("errCode", resp.errCode)
                .putExtra("mock", false)
        )
    }
}
