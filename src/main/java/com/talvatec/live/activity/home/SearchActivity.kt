/*
 * Searches videos by keyword. The first keyword comes from the "search_keyword" extra, initData
 * runs the first search, and the search action runs it again with whatever is in the box. Each
 * search asks for page 1 with up to 50 items and replaces the adapter's list, so results are never
 * paged further. Tapping a result opens VideoActivity.
 */
package com.talvatec.live.activity.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.activity.video.VideoActivity
import com.talvatec.live.adapter.PaginatedVideoAdapter
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 视频搜索：extra "search_keyword" 为初始关键词；点击结果播放视频。
 */
class SearchActivity : BaseActivity<ViewBinding>() {

    /**
     * Created along with the activity, so the same instance is attached to the list in initView
     * and fed new data by search.
     */
    private val adapter = PaginatedVideoAdapter(object : PaginatedVideoAdapter.OnItemClickListener {
        override fun onItemClick(item: TodayVideo) = VideoActivity.start(this@SearchActivity, item)
    })

    override fun getLayoutRes() = R.layout.activity_search

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_result).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = this@SearchActivity.adapter
        }
        // Without the extra the box stays empty, so the first search only shows the "enter a
        // keyword" toast.
        findViewById<EditText>(R.id.et_search).setText(intent.getStringExtra("search_keyword"))
        findViewById<View>(R.id.tv_search_action).setOnClickListener { search() }
    }

    override fun initData() = search()

    private fun search() {
        // Trimming makes a keyword of spaces only count as empty.
        val keyword = findViewById<EditText>(R.id.et_search).text.toString().trim()
        if (keyword.isEmpty()) {
            Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show()
            return
        }
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        // The category filter is null, and the page is 1 with a size of 50.
        ApiClient.getApiService().getVideos(token, null, keyword, 1, 50).enqueue(object : Callback<List<TodayVideo>> {
            override fun onResponse(call: Call<List<TodayVideo>>, response: Response<List<TodayVideo>>) {
                // A null body becomes an empty list, so earlier results are cleared and the empty
                // view is shown.
                val list = response.body().orEmpty()
                adapter.submitList(list)
                findViewById<TextView>(R.id.empty_view).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<List<TodayVideo>>, t: Throwable) {
                Toast.makeText(this@SearchActivity, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
