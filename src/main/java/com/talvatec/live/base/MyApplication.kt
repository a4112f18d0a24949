/*
 * Application subclass that sets up app-wide services and listens for the WeChat transfer-done
 * broadcast for the whole process lifetime. onCreate stores the singleton, initializes ApiClient
 * and TokenExpireHelper, then registers the receiver. The receiver turns the cached pending
 * candidate video id into a pending claim on real success.
 */
package com.talvatec.live.base

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.network.ApiClient
import com.talvatec.live.util.FontScaleCompat
import com.talvatec.live.utils.TokenExpireHelper
import com.talvatec.live.wxapi.WXPayEntryActivity

class MyApplication : Application() {

    private val globalWechatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The default -999 makes a missing extra count as failure, since only 0 counts as
            // success.
            val errCode = intent.getIntExtra("errCode", -999)
            val isMock = intent.getBooleanExtra("mock", false)
            
            val cache = AppCacheManager.getInstance(context)
            val pendingId = cache.getPendingCandidateVideoId()
            
            // 真实回调成功且有待处理的视频 ID 时，加入待领取列表
            if (errCode == 0 && !isMock && !pendingId.isNullOrEmpty()) {
                // For example, errCode -2 or mock=true skips this, and the pending id is cleared
                // afterwards either way, so each broadcast consumes it.
                cache.addPendingClaimVideo(pendingId)
            }
            // 清空当前待处理的视频 ID
            cache.setPendingCandidateVideoId("")
        }
    }

    override fun attachBaseContext(base: Context) {
        // Wraps the base context with FontScaleCompat, as the activities do.
        super.attachBaseContext(FontScaleCompat.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the init calls, so code they run can already use getInstance.
        INSTANCE = this

        ApiClient.init(this)
        TokenExpireHelper.install(this)

        // 全局注册微信回调广播，生命周期与应用一致
        try {
            // With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered. A failed
            // registration is swallowed and the app runs without the receiver.
            ContextCompat.registerReceiver(
                this,
                globalWechatReceiver,
                IntentFilter(WXPayEntryActivity.ACTION_WECHAT_TRANSFER_DONE),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        } catch (e: Exception) {
            // 忽略注册异常
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: MyApplication? = null

        @JvmStatic
        fun getInstance(): MyApplication = INSTANCE!!
    }
}
