/*
 * Opens the camera, feeds each preview frame to a ZXing QR reader, and acts on the first decoded
 * text. Text with the "shop:" prefix is sent to the server to bind that shop, and anything else is
 * shown as is. The handled flag stops decoding after the first success, so one screen instance
 * acts on at most one code. The camera starts only once the camera permission is held, either
 * already in initData or when granted in onRequestPermissionsResult, and onDestroy detaches the
 * callback and releases it.
 */
package com.talvatec.live.activity.home

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.AppResponse
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 扫一扫：从相机预览帧中识别二维码。门店码（shop:门店编号）绑定门店，其他内容直接显示。
 */
@Suppress("DEPRECATION")
class ScanQRActivity : BaseActivity<ViewBinding>() {

    /**
     * Kept so onDestroy can release the camera; it stays null until startCamera succeeds.
     */
    private var camera: Camera? = null
    /**
     * Set on the first successful decode and checked in the preview callback, so later frames are
     * dropped. It is never reset, even when binding fails.
     */
    private var handled = false

    override fun getLayoutRes() = R.layout.activity_scan_qr

    override fun initView() {}

    override fun initData() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the superclass.
        if (requestCode != REQUEST_CAMERA) return
        // firstOrNull treats an empty result array (a cancelled request) the same as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) startCamera()
        else Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show()
    }

    private fun startCamera() {
        // Camera.open() returns null when the device has no back-facing camera; in that case no
        // preview starts.
        val cam = Camera.open() ?: return
        camera = cam
        // The preview size is read from the current parameters for each frame, so width and height
        // match the buffer that was delivered.
        cam.setPreviewCallback { data, c -> if (!handled && data != null) decode(data, c.parameters.previewSize) }
        cam.startPreview()
    }

    /** Frames come as NV21; their first width*height bytes are the luminance plane the reader needs. */
    private fun decode(data: ByteArray, size: Camera.Size) {
        // The crop spans the whole frame (left 0, top 0, full width and height) with no horizontal
        // flip.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        // The reader throws when a frame holds no readable QR code; runCatching turns that into
        // null, so the frame is skipped and the next one is tried.
        val text = runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull() ?: return
        handled = true
        // For example, "shop:123" sends "123" to bindShop, while "hello" is simply displayed.
        if (text.startsWith(SHOP_PREFIX)) bindShop(text.removePrefix(SHOP_PREFIX)) else showResult(text)
    }

    private fun showResult(text: String) {
        findViewById<TextView>(R.id.tv_result).text = text
    }

    private fun bindShop(code: String) {
        val cache = AppCacheManager.getInstance(this)
        ApiClient.getApiService().bindShop("Bearer " + cache.getToken(), code).enqueue(object : Callback<AppResponse> {
            override fun onResponse(call: Call<AppResponse>, response: Response<AppResponse>) {
                val body = response.body()
                // Code 0 means success; a null body (HTTP error) compares unequal and takes the
                // failure branch.
                if (body?.code == 0) {
                    showResult(body.message ?: "绑定成功")
                    Toast.makeText(this@ScanQRActivity, "门店绑定成功", Toast.LENGTH_SHORT).show()
                    cache.fetchUser(1)
                } else {
                    showResult(body?.message ?: "绑定失败")
                }
            }

            override fun onFailure(call: Call<AppResponse>, t: Throwable) {
                // A network failure only shows a toast; because handled stays true, scanning does
                // not resume on this screen.
                Toast.makeText(this@ScanQRActivity, "网络错误，绑定失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDestroy() {
        // The callback is cleared before release so no frame is delivered to a released camera.
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_CAMERA = 1001
        /**
         * The prefix is stripped before the remaining shop code is sent to bindShop.
         */
        const val SHOP_PREFIX = "shop:"
    }
}
