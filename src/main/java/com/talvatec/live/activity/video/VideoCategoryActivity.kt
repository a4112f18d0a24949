/*
 * Shows a paged list of videos in one category. loadNextPage requests page nextPage with PAGE_SIZE
 * items, appends the results and stops loading once a page comes back short. It runs at start and
 * whenever the list can no longer scroll down, and the adapter's loading flag keeps requests from
 * overlapping.
 */
package com.talvatec.live.activity.video

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.talvatec.live.R
import com.talvatec.live.adapter.PaginatedVideoAdapter
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 分类视频：extra "type_key" / "type_name"；滑到底部加载下一页，一页不满即到底。
 */
class VideoCategoryActivity : BaseActivity<ViewBinding>() {

    private val adapter = PaginatedVideoAdapter(object : PaginatedVideoAdapter.OnItemClickListener {
        override fun onItemClick(item: TodayVideo) = VideoActivity.start(this@VideoCategoryActivity, item)
    })
    /**
     * 1-based number of the next page to request, advanced only after a response with a body.
     */
    private var nextPage = 1
    /**
     * Becomes false once a page returns fewer than PAGE_SIZE items, which ends all further
     * loading.
     */
    private var hasMore = true

    override fun getLayoutRes() = R.layout.activity_video_category

    override fun initView() {
        findViewById<MaterialToolbar>(R.id.toolbar).title = intent.getStringExtra("type_name")
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@VideoCategoryActivity)
            adapter = this@VideoCategoryActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false at the bottom. onScrolled fires many times
                    // there, so loadNextPage itself drops repeated calls.
                    if (!recyclerView.canScrollVertically(1)) loadNextPage()
                }
            })
        }
    }

    override fun initData() = loadNextPage()

    fun loadNextPage() {
        // Returns early while a request is in flight or after the last page.
        if (!hasMore || adapter.isLoading()) return
        // Set before the request so scroll events during it return early.
        adapter.setLoading(true)
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().getVideos(token, intent.getStringExtra("type_key"), null, nextPage, PAGE_SIZE)
            .enqueue(object : Callback<List<TodayVideo>> {
                override fun onResponse(call: Call<List<TodayVideo>>, response: Response<List<TodayVideo>>) {
                    adapter.setLoading(false)
                    // With a null body the page is not advanced, so the next scroll to the bottom
                    // retries the same page.
                    val page = response.body() ?: return
                    adapter.addItems(page)
                    // With PAGE_SIZE 10, a page of 10 items keeps loading going, while a page of 7
                    // or 0 stops it.
                    hasMore = page.size == PAGE_SIZE
                    nextPage++
                }

                override fun onFailure(call: Call<List<TodayVideo>>, t: Throwable) {
                    // On failure nextPage is kept, so reaching the bottom again retries the same
                    // page.
                    adapter.setLoading(false)
                }
            })
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
