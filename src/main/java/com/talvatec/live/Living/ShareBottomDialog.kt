/*
 * A bottom sheet that shares a room link to WeChat, either to a chat or to Moments, through the
 * app's WeChat API instance. share first checks that WeChat is installed, then builds a web page
 * message from the base URL and room id, sends it and closes the sheet. Without WeChat it only
 * shows a toast and stays open.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import com.talvatec.live.R
import com.talvatec.live.network.ApiClient
import com.talvatec.live.utils.WeChatManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

/**
 * 分享直播间链接到微信会话或朋友圈。
 */
class ShareBottomDialog(private val activity: Activity, private val roomId: String) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_share_bottom)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        findViewById<View>(R.id.btn_share_wechat).setOnClickListener { share(SendMessageToWX.Req.WXSceneSession) }
        findViewById<View>(R.id.btn_share_timeline).setOnClickListener { share(SendMessageToWX.Req.WXSceneTimeline) }
        findViewById<View>(R.id.btn_dismiss).setOnClickListener { dismiss() }
    }

    private fun share(scene: Int) {
        val api = WeChatManager.getInstance().getApi(activity)
        if (!api.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        // The path is appended straight to baseUrl, so for room "88" the link ends in
        // "h5/live?roomId=88" and any separator must come from baseUrl.
        val message = WXMediaMessage(WXWebpageObject(ApiClient.baseUrl + "h5/live?roomId=" + roomId))
        message.title = activity.getString(R.string.app_name) + " 直播间"
        message.description = "邀请你一起观看直播"
        val req = SendMessageToWX.Req()
        // The millisecond suffix gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        api.sendReq(req)
        dismiss()
    }
}
