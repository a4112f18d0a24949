/*
 * Shows a base64-encoded image full-screen and offers to share it to WeChat. The caller passes the
 * string to showWithBase64, which stores it, strips any prefix up to the first comma, decodes it
 * into a bitmap and only then shows the dialog. If decoding fails, a toast appears and the dialog
 * stays hidden. The share button reads the stored string, so sharing works only after
 * showWithBase64 has received a non-empty value.
 */
package com.talvatec.live.utils

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.talvatec.live.R
import com.talvatec.live.util.ToastUtil

/**
 * Uses the platform translucent no-title theme, so the window itself draws no opaque background
 * behind the layout.
 */
class PromotionCodePreviewDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
    
    private val previewImageView: ImageView
    private val btnClose: ImageButton 
    private val btnShareWeChat: LinearLayout
    
    /**
     * Holds the last value passed to showWithBase64 as given, including any prefix; it is set even
     * when decoding afterwards fails.
     */
    private var base64String: String? = null
    private val dialogContext = context
    
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_promotion_code_preview)

        // Stretches the dialog window to the full screen width and height instead of wrapping its
        // content.
        window?.apply {
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
        }

        
        // 初始化视图
        previewImageView = findViewById(R.id.preview_image)
        btnClose = findViewById(R.id.btn_close)
        btnShareWeChat = findViewById(R.id.btn_share_wechat)
        
        // 点击关闭按钮
        btnClose.setOnClickListener {
            dismiss()
        }
        
        // 微信分享按钮点击事件
        btnShareWeChat.setOnClickListener {
            shareToWeChat()
        }
        
        // 点击图片区域不关闭对话框
        findViewById<View>(R.id.image_container).setOnClickListener {
        }
    }
    
    private fun shareToWeChat() {
        // Null and empty are both rejected, so pressing share before showWithBase64 has stored a
        // value only shows a toast.
        if (base64String.isNullOrEmpty()) {
            ToastUtil.info(dialogContext, "推广码未生成，无法分享！")
            return
        }
        
        try {
            // 使用WeChatShareUtil分享Base64图片
            WeChatShareUtil.sharePicture(dialogContext, base64String, 0, null)
            ToastUtil.info(dialogContext, "正在分享到微信...")
        } catch (e: Exception) {
            Log.d(TAG, "分享到微信异常: ${e.message}")
            ToastUtil.info(dialogContext, "分享失败：${e.message}")
        }
    }
    
    fun showWithBase64(base64String: String?) {
        this.base64String = base64String
        
        try {
            // 打印Base64字符串长度，用于调试
            Log.d(TAG, "开始显示Base64图片，长度: ${base64String?.length ?: 0}")
            
            // 处理可能包含前缀的Base64字符串（去除逗号及之前的前缀）
            val cleanBase64 = if (base64String?.contains(",") == true) {
                // For input "data:image/png;base64,AAAA" this keeps "AAAA"; only the first comma
                // counts.
                base64String.substring(base64String.indexOf(",") + 1)
            } else {
                base64String
            }
            
            // 将Base64转为Bitmap
            val imageBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
            Log.d(TAG, "Base64解码后字节数: ${imageBytes.size}")
            
            // decodeByteArray returns null rather than throwing when the bytes are not a supported
            // image, which is why a null branch is needed alongside the catch.
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            
            if (bitmap != null) {
                val width = bitmap.width
                val height = bitmap.height
                
                Log.d(TAG, "图片解码成功，尺寸: ${width}x${height}")
                
                // 直接设置Bitmap到ImageView
                previewImageView.visibility = View.VISIBLE
                previewImageView.setImageBitmap(bitmap)
                // FIT_CENTER together with adjustViewBounds scales the whole image to fit while
                // keeping its aspect ratio.
                previewImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                previewImageView.adjustViewBounds = true
                
                // 显示对话框
                show()
                
                // 显示后刷新图片布局
                previewImageView.post {
                    // 刷新布局以确保适应容器
                    previewImageView.requestLayout()
                    previewImageView.invalidate()
                    
                    // 打印图片尺寸信息
                    val displayWidth = previewImageView.width
                    val displayHeight = previewImageView.height
                    Log.d(TAG, "ImageView已刷新，宽度: $displayWidth, 高度: $displayHeight")
                }
                
            } else {
                ToastUtil.info(dialogContext, "图片解析失败")
            }
        } catch (e: Exception) {
            // Any exception from decoding, such as malformed base64, ends here, and the dialog is
            // then not shown.
            Log.d(TAG, "显示图片异常: ${e.message}")
            ToastUtil.info(dialogContext, "图片解析失败：${e.message}")
        }
    }

    companion object {
        private const val TAG = "PromotionCodePreviewDialog"
    }
}
