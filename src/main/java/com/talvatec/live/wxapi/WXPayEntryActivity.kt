/*
 * Handles WeChat replies routed to the pay entry point. Every reply, whatever its result, sets a
 * completion flag in the app cache and is broadcast with its errCode inside this app. Launching
 * and finishing work as in WXEntryActivity.
 */
package com.talvatec.live.wxapi

import android.content.Intent
import com.talvatec.live.cache.AppCacheManager
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 微信商家转账（补领红包）的回调入口：结果以应用内广播通知，并留下完成标记供页面恢复时刷新。
 */
class WXPayEntryActivity : WXEntryActivity() {

    companion object {
        const val ACTION_WECHAT_TRANSFER_DONE = "com.talvatec.live.ACTION_WECHAT_TRANSFER_DONE"
    }

    override fun onResp(resp: BaseResp?) {
        resp ?: return
        // The flag is written before the broadcast, so a screen that resumes without receiving the
        // broadcast still finds it.
        AppCacheManager.getInstance(this).save("wechat_transfer_done", "1", AppCacheManager.CacheType.STRING)
        sendBroadcast(
            Intent(ACTION_WECHAT_TRANSFER_DONE)
                .setPackage(packageName)
                .putExtra("errCode", resp.errCode)
                .putExtra("mock", false)
        )
    }
}
