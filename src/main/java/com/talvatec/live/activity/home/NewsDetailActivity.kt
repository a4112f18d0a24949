/*
 * Shows one news item: title, subtitle and cover come from Intent extras written by intentFor,
 * while the body text is fetched from the server by id in initData. Callers should build the
 * Intent with intentFor so the extra keys match the ones initView and initData read. The cover is
 * hidden when no image URL was passed, and the body falls back to a fixed failure text on any
 * failed or empty response.
 */
package com.talvatec.live.activity.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.NewsItem
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 资讯详情：标题、来源与时间、配图来自列表；正文按 id 从服务端获取。
 */
class NewsDetailActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_news_detail

    override fun initView() {
        // A missing extra yields null, which shows as empty text rather than failing.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_sub).text = intent.getStringExtra("sub")
        val image = intent.getStringExtra("image")
        val cover = findViewById<ImageView>(R.id.iv_cover)
        // GONE collapses the cover's space, so the layout has no blank gap when there is no
        // picture.
        if (image.isNullOrEmpty()) {
            cover.visibility = View.GONE
        } else {
            Glide.with(cover).load(image).placeholder(R.drawable.image_placeholder_background).into(cover)
        }
    }

    override fun initData() {
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        // The id defaults to 0 when the extra is absent, and that 0 is still sent to the server.
        ApiClient.getApiService().getNewsDetail(token, intent.getIntExtra("id", 0)).enqueue(object : Callback<NewsItem> {
            override fun onResponse(call: Call<NewsItem>, response: Response<NewsItem>) {
                // Retrofit's body() is null for non-2xx responses, so the failure text covers HTTP
                // errors as well as a missing content field.
                findViewById<TextView>(R.id.tv_content).text = response.body()?.content ?: "内容加载失败"
            }

            override fun onFailure(call: Call<NewsItem>, t: Throwable) {
                findViewById<TextView>(R.id.tv_content).text = "内容加载失败"
            }
        })
    }

    companion object {
        fun intentFor(context: Context, item: NewsItem): Intent = Intent(context, NewsDetailActivity::class.java)
            .putExtra("id", item.id)
            .putExtra("title", item.title)
            .putExtra("sub", item.source + " · " + item.time)
            .putExtra("image", item.picture)
    }
}
