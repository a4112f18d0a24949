/*
 * An activity with a dialog layout that fetches the promotion code and shows it in
 * PromotionCodePreviewDialog. Dismissing the preview finishes the activity, so the screen lasts
 * exactly as long as the preview. A network failure shows only a status message and opens no
 * preview.
 */
package com.talvatec.live.activity.mine

import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.network.ApiClient
import com.talvatec.live.utils.PromotionCodePreviewDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的推广码（对话框样式的页面）：从服务端取推广码图片，在预览弹窗中显示与分享；预览关闭即返回。
 */
class PersonCodeDialog : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.dialog_person_code

    override fun initView() {}

    override fun initData() {
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().getPromotionCode(token).enqueue(object : Callback<ApiResponse<String>> {
            override fun onResponse(call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>) {
                // Skips showing a dialog on an activity that is already finishing.
                if (isFinishing) return
                val preview = PromotionCodePreviewDialog(this@PersonCodeDialog)
                // Set before the preview is shown, so any way of closing it also closes this
                // screen.
                preview.setOnDismissListener { finish() }
                val code = response.body()?.data
                // Without a code the preview still opens, empty, so sharing reports that none exists.
                if (code.isNullOrEmpty()) preview.show() else preview.showWithBase64(code)
                // A missing message clears the status line instead of leaving older text there.
                findViewById<TextView>(R.id.tv_status_message).text = response.body()?.message ?: ""
            }

            override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                findViewById<TextView>(R.id.tv_status_message).text = "网络错误，请稍后重试"
            }
        })
    }
}
