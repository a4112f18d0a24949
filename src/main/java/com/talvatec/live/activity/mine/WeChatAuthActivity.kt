/*
 * In onCreate, starts WeChat authorization with a state of "wechat_bind_state_" plus the current
 * time in milliseconds, or shows a toast when WeChat is not installed. It then finishes at once in
 * both cases.
 */
package com.talvatec.live.activity.mine

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.talvatec.live.utils.APPUtils
import com.talvatec.live.utils.WeChatLoginHelper
import com.talvatec.live.utils.WeChatManager

/**
 * 发起微信授权（绑定微信），随即关闭；结果经 wxapi.WXEntryActivity 广播给登录页。
 */
class WeChatAuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized with the app id before the helper is used.
        WeChatManager.getInstance().init(this, APPUtils.WECHAT_APP_ID)
        val helper = WeChatLoginHelper(this)
        if (helper.isWeChatInstalled()) {
            // The timestamp suffix gives each request its own state string.
            helper.performWeChatLogin("wechat_bind_state_${System.currentTimeMillis()}")
        } else {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}
