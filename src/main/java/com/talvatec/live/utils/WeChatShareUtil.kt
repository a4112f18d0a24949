/*
 * Shares a base64-encoded image to WeChat. It decodes the image to a bitmap, attaches a 120-pixel
 * JPEG thumbnail and sends the request through the shared SDK API. Failures are raised as
 * IllegalStateException through check or error.
 */
package com.talvatec.live.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import java.io.ByteArrayOutputStream

/**
 * 分享图片到微信。scene：0 会话，1 朋友圈。
 */
object WeChatShareUtil {

    /** Throws when WeChat is missing or the image cannot be decoded, so the caller can tell the user. */
    fun sharePicture(context: Context, base64: String?, scene: Int, transaction: String?) {
        val api = WeChatManager.getInstance().getApi(context)
        check(api.isWXAppInstalled) { "未安装微信" }
        // Drops a data-URL prefix by keeping only what follows the first comma. Text without a
        // comma is kept whole, and null becomes empty, which then fails to decode.
        val clean = base64.orEmpty().substringAfter(',')
        // Malformed base64 throws IllegalArgumentException here instead of the decode-failure
        // message below.
        val bytes = Base64.decode(clean, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("图片解析失败")
        val msg = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail is always a 120 × 120 square, so images that are not square are stretched
        // in it.
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        msg.thumbData = ByteArrayOutputStream().also { thumb.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        val req = SendMessageToWX.Req()
        // A null transaction gets a generated one: img followed by the current time in
        // milliseconds.
        req.transaction = transaction ?: "img" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        check(api.sendReq(req)) { "微信分享请求失败" }
    }

    private const val THUMB_SIZE = 120
}
