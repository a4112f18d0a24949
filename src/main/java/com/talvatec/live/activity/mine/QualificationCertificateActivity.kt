/*
 * Fetches the certificate of the bound shop. On code 0 the response's message field holds the shop
 * name and its data field holds the image URL, which Glide loads with a placeholder. In any other
 * case the info line shows the server message or a fallback text.
 */
package com.talvatec.live.activity.mine

import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 资质证书：所绑定门店的名称与证书图片。
 */
class QualificationCertificateActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_qualification_certificate

    override fun initView() {}

    override fun initData() {
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().getCertificate(token).enqueue(object : Callback<ApiResponse<String>> {
            override fun onResponse(call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>) {
                val body = response.body()
                val info = findViewById<TextView>(R.id.tv_certificate_info)
                // A null body compares unequal to 0 and is handled here, which also lets body be
                // used as non-null below.
                if (body?.code != 0) {
                    info.text = body?.message ?: "暂无资质证书"
                    return
                }
                // On success, the message field carries the shop name rather than a status text.
                findViewById<TextView>(R.id.tv_shop_name).text = body.message
                info.text = "门店资质证书"
                val image = findViewById<ImageView>(R.id.iv_shop_image)
                // Glide.with(view) ties the request to that view, and the placeholder shows until
                // the image arrives.
                Glide.with(image).load(body.data).placeholder(R.drawable.image_placeholder_background).into(image)
            }

            override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                findViewById<TextView>(R.id.tv_certificate_info).text = "网络错误，请稍后重试"
            }
        })
    }
}
