/*
 * Lists all news: the cached copy appears first, then the server's list replaces it and is written
 * back to the cache. Tapping an item opens NewsDetailActivity for that item.
 */
package com.talvatec.live.activity.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.adapter.NewsAdapter
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.NewsItem
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 全部资讯；点击进入资讯详情。
 */
class NewsActivity : BaseActivity<ViewBinding>() {

    private val adapter = NewsAdapter { item -> startActivity(NewsDetailActivity.intentFor(this, item)) }

    override fun getLayoutRes() = R.layout.activity_news

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_all_news).apply {
            layoutManager = LinearLayoutManager(this@NewsActivity)
            adapter = this@NewsActivity.adapter
        }
    }

    override fun initData() {
        val cache = AppCacheManager.getInstance(this)
        // Cached items show at once, before the network answers.
        adapter.submitList(cache.getNews())
        ApiClient.getApiService().getNews("Bearer " + cache.getToken(), null).enqueue(object : Callback<List<NewsItem>> {
            override fun onResponse(call: Call<List<NewsItem>>, response: Response<List<NewsItem>>) {
                val list = response.body() ?: return
                adapter.submitList(list)
                // Only a non-null body updates the cache; on failure or a null body, the cached
                // list stays on screen.
                cache.setNews(list)
            }

            override fun onFailure(call: Call<List<NewsItem>>, t: Throwable) {}
        })
    }
}
