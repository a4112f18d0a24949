package com.talvatec.live.base

import android.app.Application
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.network.ApiClient
import com.talvatec.live.util.FontScaleCompat

class MyApplication : Application() {

    private val globalWechatReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
            // Defaulting to -999 means a missing extra never counts as success, since only 0 is
            // accepted.
            val errCode = intent.getIntExtra("errCode", -999)
            val isMock = intent.getBooleanExtra("mock", false)
            
            val cache = AppCacheManager.getInstance(context)
            val pendingId = cache.getPendingCandidateVideoId()
            
            // 真实回调成功且有待处理的视频 ID 时，加入待领取列表
            if (errCode == 0 && !isMock && !pendingId.isNullOrEmpty()) {
                cache.addPendingClaimVideo(pendingId)
            }
            // 清空当前待处理的视频 ID
            cache.setPendingCandidateVideoId("")
        }
    }

    override fun attachBaseContext(base: android.content.Context) {
        super.attachBaseContext(FontScaleCompat.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the calls below, so code they run can already use getInstance.
        INSTANCE = this

        ApiClient.init(this)
        com.talvatec.live.utils.TokenExpireHelper.install(this)

        // 全局注册微信回调广播，生命周期与应用一致
        try {
            // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts. The receiver is
            // never unregistered.
            androidx.core.content.ContextCompat.registerReceiver(
                this,
                globalWechatReceiver,
                android.content.IntentFilter(com.talvatec.live.wxapi.WXPayEntryActivity.ACTION_WECHAT_TRANSFER_DONE),
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        } catch (e: Exception) {
            // 忽略注册异常
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: MyApplication? = null

        /**
         * Throws a NullPointerException if called before onCreate has run.
         */
        @JvmStatic
        fun getInstance(): MyApplication = INSTANCE!!
    }
}
