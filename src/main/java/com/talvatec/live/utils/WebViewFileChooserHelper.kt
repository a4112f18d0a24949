/*
 * Serves a WebView's file-chooser requests and camera or microphone requests for one activity. The
 * result launcher is registered when the helper is built, which is why the helper must be made
 * during activity creation. onShowFileChooser stores the page's callback and launches the chooser,
 * and the launcher's result answers that callback once. destroy answers any callback still waiting
 * with null.
 */
package com.talvatec.live.utils

import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * 网页中的文件选择与摄像头/麦克风权限请求。须在 Activity 创建时构造（注册结果回调）。
 */
class WebViewFileChooserHelper(private val activity: ComponentActivity, private val tag: String) {

    /**
     * At most one callback is held at a time. It is cleared after it is answered and when the
     * launch fails.
     */
    private var pendingCallback: ValueCallback<Array<Uri>>? = null

    private val chooserLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        pendingCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
        pendingCallback = null
    }

    /** Web pages get camera or microphone only where the app itself holds that permission. */
    fun onPermissionRequest(request: PermissionRequest?) {
        request ?: return
        // Example: a page asking for video and audio while only CAMERA is granted gets video
        // alone. Resource types other than these two are never granted.
        val granted = request.resources.filter { resource ->
            val permission = when (resource) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> android.Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> android.Manifest.permission.RECORD_AUDIO
                else -> return@filter false
            }
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        }
        // A partial grant is allowed. The request is denied only when none of the requested
        // resources qualify.
        if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
    }

    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // A chooser still open is answered with nothing before the new one starts.
        pendingCallback?.onReceiveValue(null)
        pendingCallback = filePathCallback
        val intent = fileChooserParams?.createIntent() ?: return false
        return try {
            // launch can throw, for example when no app handles the intent. The stored callback is
            // then cleared and false is returned.
            chooserLauncher.launch(intent)
            true
        } catch (e: Exception) {
            Log.d(tag, "文件选择器打开失败: ${e.message}")
            pendingCallback = null
            false
        }
    }

    fun destroy() {
        // Answering with null lets the page finish a chooser that is still pending when the host
        // closes.
        pendingCallback?.onReceiveValue(null)
        pendingCallback = null
    }
}
