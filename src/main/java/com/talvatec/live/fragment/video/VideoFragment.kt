/*
 * Shows the user's list of today's videos with pull-to-refresh, and handles the WeChat
 * merchant-transfer flow behind each item's reissue button. loadVideoData first shows the JSON
 * list cached under "home_videos", then fetches from the server. It overrides entries still
 * awaiting claim confirmation, and writes the result back to both cache forms. A reissue click
 * calls receiveRed, opens WeChat's business view, and stores a candidate video id in the cache.
 * The receiver registered in initData reads that id when the transfer broadcast arrives, marks the
 * video locally, records it as pending, then reloads after 300 ms. onResume reloads, and reloads
 * again if a "wechat_transfer_done" cache flag is set.
 */
package com.talvatec.live.fragment.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvatec.live.R
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.activity.video.VideoActivity
import com.talvatec.live.adapter.NewVideoAdapter
import com.talvatec.live.base.BaseFragment
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.FragmentVideoBinding
import com.talvatec.live.fragment.home.HomeFragment
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.ApiJsonModel
import com.talvatec.live.util.ToastUtil
import com.talvatec.live.util.applyAppRefreshStyle
import com.talvatec.live.utils.APPUtils
import com.talvatec.live.widgets.CommonHomeHeaderBinder
import com.talvatec.live.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.constants.Build as WeChatBuild
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The cache, the adapter field and the pending-claim records tie the network callbacks, the
 * broadcast receiver and onResume together.
 */
class VideoFragment : BaseFragment<FragmentVideoBinding>() {
    
    override fun getLayoutRes(): Int = R.layout.fragment_video
    
    private var adapter: NewVideoAdapter? = null
    /**
     * Lazy, so the first access must happen while the fragment is attached; requireContext throws
     * otherwise.
     */
    private val cache by lazy { AppCacheManager.getInstance(requireContext()) }
    /**
     * Kept so the header binder lives as long as the fragment.
     */
    private var homeHeaderBinder: CommonHomeHeaderBinder? = null
    
    /**
     * Null until initViews runs, so refresh helpers called earlier do nothing.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Toasts only when it is the one stopping an active spinner. Callers that clear isRefreshing
     * first therefore end the refresh silently.
     */
    private fun finishRefreshIfNeeded() {
        val srl = swipeRefreshLayout ?: return
        if (srl.isRefreshing) {
            srl.isRefreshing = false
            if (isAdded) {
                Toast.makeText(requireContext(), "数据已刷新", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Applies the video page's header look: white title, with check-in and scan hidden.
     */
    private fun initCommonHomeHeader() {
        val header = binding!!.commonHomeHeader
        header.tvAppTitle.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        header.llCheckin.visibility = View.GONE
        header.ivScan.visibility = View.GONE

        // 视频页仅保留 mail：打开反馈页
        header.ivHomeMail.setOnClickListener {
            // The mail icon is the only header action this page opens directly.
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        // 扫一扫交由 HomeFragment.openScan 处理
        header.ivScan.setOnClickListener {
            (parentFragmentManager.findFragmentByTag("HomeFragment") as? HomeFragment)?.openScan()
        }

        // The header's root view and this fragment are handed to the binder, and its search hookup
        // is bound once here.
        homeHeaderBinder = CommonHomeHeaderBinder(header.root, this).also {
            it.bindSearch()
        }
    }

    /**
     * Two phases: cached data is shown synchronously, then the network result replaces it. With a
     * cache present, a pull-to-refresh spinner stops and toasts right after the cache is shown,
     * before the server answers.
     */
    private fun loadVideoData(adapter: NewVideoAdapter) {
        // 先显示缓存数据
        val cached = cache.get("home_videos", AppCacheManager.CacheType.STRING, String::class.java)
        val gson = Gson()
        // A null or empty cache skips straight to the network request, leaving the list as it was.
        if (!cached.isNullOrEmpty()) {
            val cachedVideos = gson.fromJson<List<TodayVideo>>(
                cached, object : TypeToken<List<TodayVideo>>() {}.type
            )
            adapter.submitList(cachedVideos)
            // Also keeps the in-memory list in step, which the error paths read back through
            // getTodayVideos.
            cache.setTodayVideos(cachedVideos)
            updateVideoEmptyState(cachedVideos)
            finishRefreshIfNeeded()
        }

        // 再请求网络并刷新缓存
        ApiClient.getApiService().getTodayVideos("Bearer $token").enqueue(object : Callback<List<TodayVideo>> {
            // Runs on the main thread via Retrofit's enqueue, so adapter and view calls here are
            // allowed.
            override fun onResponse(call: Call<List<TodayVideo>>, response: Response<List<TodayVideo>>) {
                if (response.isSuccessful && response.body() != null) {
                    // Copied into a mutable list. The status overrides below change the item
                    // objects, and those changes are what gets shown and saved.
                    val videos = response.body()!!.toMutableList()
                    // 对照本地待确认的领取记录：服务端仍为 2 的按已学习显示，其余的从待确认列表移除
                    try {
                        // Holds ids recorded by the receiver after a successful transfer
                        // broadcast.
                        val pending = cache.getPendingClaimVideos()
                        if (!pending.isNullOrEmpty()) {
                            val toRemove = mutableSetOf<String>()
                            videos.forEach { v ->
                                if (pending.contains(v.id)) {
                                    // Example: if pending holds "v7" and the server returns v7
                                    // with statusCode 2, v7 is shown as 1/"已学习" and stays pending.
                                    // With any other code, "v7" is dropped from pending.
                                    if (v.statusCode != 2) {
                                        v.id?.let { toRemove.add(it) }
                                    } else {
                                        v.statusCode = 1
                                        v.status = "已学习"
                                    }
                                }
                            }
                            // Ids are collected during the scan and removed only after it
                            // finishes.
                            toRemove.forEach { cache.removePendingClaimVideo(it) }
                        }
                    } catch (e: Exception) {
                        // 忽略本地处理失败，不影响主流程
                    }

                    // The saved JSON includes the local overrides, so the next cached display
                    // already shows those videos as learned.
                    updateVideoEmptyState(videos)
                    adapter.submitList(videos)
                    cache.save("home_videos", gson.toJson(videos), AppCacheManager.CacheType.STRING)
                    cache.setTodayVideos(videos)
                } else {
                    // On an error response only the empty state is recomputed from the cached
                    // list. The adapter keeps whatever it already shows, and the spinner stops
                    // without saying the data was refreshed.
                    swipeRefreshLayout?.isRefreshing = false
                    // Reads the in-memory list last set by a cache display, a successful load or
                    // markVideoClaimedLocal.
                    updateVideoEmptyState(cache.getTodayVideos())
                }
                finishRefreshIfNeeded()
            }
            
            override fun onFailure(call: Call<List<TodayVideo>>, t: Throwable) {
                // The spinner is stopped before finishRefreshIfNeeded, so a failed request ends
                // without the refreshed toast.
                swipeRefreshLayout?.isRefreshing = false
                updateVideoEmptyState(cache.getTodayVideos())
                finishRefreshIfNeeded()
            }
        })
    }
    
    /**
     * 在本地缓存和适配器中将指定 video 标记为已学习（乐观更新）。
     * 当微信转账回调返回并且本地已获得准备认领的 videoId 时调用。
     */
    private fun markVideoClaimedLocal(videoId: String) {
        // Works only from the cached JSON, not the adapter's current list. Any parse or cache
        // error is swallowed and leaves the list unchanged.
        try {
            val cached = cache.get("home_videos", AppCacheManager.CacheType.STRING, String::class.java)
            // With no cache nothing is marked here, yet the receiver still records the id as
            // pending.
            if (cached.isNullOrEmpty()) return
            val gson = Gson()
            val listType = object : TypeToken<List<TodayVideo>>() {}.type
            val videos = gson.fromJson<List<TodayVideo>>(cached, listType).toMutableList()
            // Matches by id. An id not in the cached list leaves everything untouched.
            val target = videos.firstOrNull { it.id == videoId } ?: return
            // 标记为已学习
            target.statusCode = 1
            target.status = "已学习"

            // 更新缓存并刷新 adapter
            cache.save("home_videos", gson.toJson(videos), AppCacheManager.CacheType.STRING)
            cache.setTodayVideos(videos)
            adapter?.submitList(videos)
            updateVideoEmptyState(videos)
        } catch (e: Exception) {
        }
    }

    /**
     * Asks the server for transfer parameters, then hands them to WeChat. The claim itself is only
     * confirmed later, through the broadcast receiver.
     */
    private fun receiveRedPacket(item: TodayVideo) {
        // Reads the token fresh from the cache rather than the field set in initView.
        val token = "Bearer " + cache.token
        // A null item id is sent as an empty string.
        ApiClient.getApiService().receiveRed(token, item.id ?: "").enqueue(object : Callback<ApiJsonModel> {
            override fun onResponse(call: Call<ApiJsonModel>, response: Response<ApiJsonModel>) {
                // The user may have left the screen meanwhile.
                if (!isAdded) return
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Only code 0 continues; any other code shows the server's message.
                    if (body.code == 0) {
                        try {
                            // Re-serializing data with Gson lets the keys be read with optString
                            // whatever type data has.
                            val json = JSONObject(Gson().toJson(body.data))

                            // 用服务端返回的 mchId 等参数发起微信商家转账
                            val msgApi = WXAPIFactory.createWXAPI(requireContext(), APPUtils.WECHAT_APP_ID, true)
                            // Older WeChat versions without business-view support get an upgrade
                            // prompt instead.
                            if (msgApi.wxAppSupportAPI >= WeChatBuild.OPEN_BUSINESS_VIEW_SDK_INT) {
                                val req = WXOpenBusinessView.Req()
                                req.businessType = "requestMerchantTransfer"
                                // Accepts either key spelling. For example, "mchId" is tried
                                // first, then "mchID", then "".
                                val mchId = json.optString("mchId", json.optString("mchID", ""))
                                val appId = json.optString("appid", json.optString("appID", ""))
                                val packageExt = json.optString("package", "")
                                // Each value is percent-encoded. For example, mchId "123", appId
                                // "wx1" and package "a=b" give
                                // "mchId=123&appId=wx1&package=a%3Db".
                                req.query = "mchId=" + Uri.encode(mchId) + "&appId=" + Uri.encode(appId) + "&package=" + Uri.encode(packageExt)

                                // The candidate id is stored only when the request was handed to
                                // WeChat.
                                val ok = msgApi.sendReq(req)
                                if (ok) {
                                    // store candidateVideoId for post-callback claiming (prefer videoId from json)
                                    val candidateVideoId = json.optString("videoId", "")
                                    // Prefers the server's videoId. If that is absent it falls
                                    // back to the clicked item's id, or "" when that is null too.
                                    cache.pendingCandidateVideoId = if (candidateVideoId.isNullOrEmpty()) item.id ?: "" else candidateVideoId

                                    // 同时上报观看记录
                                    val videoId = json.optString("videoId", "")
                                    val watchRecordID = json.optString("watchRecordId", json.optString("watchRecordID", ""))
                                    if (videoId.isNotEmpty()) {
                                        // Fire-and-forget: both callbacks ignore the outcome.
                                        ApiClient.getApiService().watchVideo("Bearer " + cache.token, videoId, watchRecordID).enqueue(object : Callback<ApiJsonModel> {
                                            override fun onResponse(call: Call<ApiJsonModel>, response: Response<ApiJsonModel>) {}
                                            override fun onFailure(call: Call<ApiJsonModel>, t: Throwable) {}
                                        })
                                    }
                                } else {
                                    ToastUtil.info(requireContext(), "领取有误，请重试")
                                }
                            } else {
                                ToastUtil.info(requireContext(), "请升级微信")
                            }
                        } catch (e: Exception) {
                            // Covers JSON parsing and every WeChat call above; the list refresh
                            // below still runs.
                            ToastUtil.info(requireContext(), "订单有误")
                        }
                        // refresh
                        adapter?.let { loadVideoData(it) }

                    } else {
                        ToastUtil.info(requireContext(), body.message)
                    }
                } else {
                    ToastUtil.info(requireContext(), "补领失败")
                }
            }

            override fun onFailure(call: Call<ApiJsonModel>, t: Throwable) {
                if (!isAdded) return
                ToastUtil.info(requireContext(), "网络错误，补领失败")
            }
        })
    }

    private var token: String = ""
    private var mask: LinearLayout? = null

    /**
     * Gives the list and the empty view a top padding equal to the gradient section's height.
     */
    private fun syncListTopInset() {
        val gradient = binding?.videoTopGradientSection ?: return
        val rv = binding?.rvVideo ?: return
        val empty = binding?.emptyView ?: return
        // Posted so the height is read after layout. For example, a 180 px gradient gives both
        // views 180 px top padding.
        gradient.post {
            val inset = gradient.height
            // An unmeasured height of 0 leaves the padding as it was, and the inset is not
            // retried.
            if (inset <= 0) return@post
            rv.setPadding(rv.paddingLeft, inset, rv.paddingRight, rv.paddingBottom)
            empty.setPadding(empty.paddingLeft, inset, empty.paddingRight, empty.paddingBottom)
        }
    }

    /**
     * The mask is the empty view; it stays a no-op until initViews assigns it.
     */
    private fun updateVideoEmptyState(data: List<TodayVideo>) {
        mask?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Registers the transfer-done receiver at most once, guarded by wechatReceiverRegistered.
     * Registration errors are swallowed, leaving the flag false.
     */
    override fun initData() {
        // 注册微信转账完成广播接收器
        try {
            if (!wechatReceiverRegistered && context != null) {
                val ctx = requireContext()
                val filter = IntentFilter(WXPayEntryActivity.ACTION_WECHAT_TRANSFER_DONE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13 and later the receiver is not exported, so only broadcasts
                    // from this app reach it.
                    ctx.registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    ctx.registerReceiver(wechatReceiver, filter)
                }
                wechatReceiverRegistered = true
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The token field is set before loadData because loadVideoData sends it with the request.
     */
    override fun initView() {
        // 读取登录 token
        token = cache.token

        // 初始化视图
        initViews()

        // 加载数据
        loadData()
    }

    /**
     * Wires the refresh control, header, list and empty view. It must run before loadData can find
     * an adapter.
     */
    fun initViews() {
        swipeRefreshLayout = binding!!.swipeRefresh
        swipeRefreshLayout?.let { applyAppRefreshStyle(it) }
        swipeRefreshLayout?.setOnRefreshListener {
            loadData()
        }
        // 列表未滚动到顶部时不触发下拉刷新
        swipeRefreshLayout?.setOnChildScrollUpCallback { _, _ ->
            binding?.rvVideo?.canScrollVertically(-1) == true
        }

        initCommonHomeHeader()

        // 视频列表
        binding!!.rvVideo.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setNestedScrollingEnabled(true)
            setHasFixedSize(false)
            // The adapter is both set on the RecyclerView and kept in the field that the callbacks
            // and receiver use.
            adapter = NewVideoAdapter(object : NewVideoAdapter.OnItemClickListener {
                override fun onItemClick(item: TodayVideo) {
                    // 跳转到视频播放页面
                    val intent = Intent(requireContext(), VideoActivity::class.java)
                    intent.putExtra("title", item.title)
                    intent.putExtra("videoID", item.id)
                    intent.putExtra("sub", "视频ID: ${item.id} · 播放")
                    intent.putExtra("video_url", item.videoUrl)
                    intent.putExtra("video_url2", item.videoUrl2)
                    startActivity(intent)
                }

                override fun onReissueClick(item: TodayVideo) {
                    // 点击补领按钮，发起微信转账流程
                    receiveRedPacket(item)
                }

            }).also { this@VideoFragment.adapter = it }

            // Called after the adapter is attached; the padding itself is applied in a posted
            // task.
            syncListTopInset()
        }

        // 空状态视图
        mask = binding!!.emptyView
    }

    /**
     * Finds the adapter through the fragment's view, so nothing loads while there is no view.
     */
    fun loadData() {
        val rv = view?.findViewById<RecyclerView>(R.id.rv_video)
        val adapter = rv?.adapter as? NewVideoAdapter
        if (adapter != null) {
            loadVideoData(adapter)
        }
    }

    /**
     * Result of the WeChat transfer, broadcast from WXPayEntryActivity's action.
     */
    private val wechatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // 在收到微信转账广播后，先处理本地乐观更新（如果有 pending candidate），再刷新数据
            val errCode = intent?.getIntExtra("errCode", -999) ?: -999
            val extraMock = intent?.getBooleanExtra("mock", false) ?: false
            val pending = cache.pendingCandidateVideoId

            // Needs success (errCode 0), a non-mock result and a stored candidate. The candidate
            // is cleared below in every case.
            if (errCode == 0 && !extraMock && pending.isNotEmpty()) {
                markVideoClaimedLocal(pending)
                // Persist it as pending so that any subsequent loadVideoData (from other screens) will preserve it
                cache.addPendingClaimVideo(pending)
            }
            // 清理 pendingCandidateVideoId
            cache.pendingCandidateVideoId = ""

            // Reloads on the main thread after 300 ms, through the adapter field.
            Handler(Looper.getMainLooper()).postDelayed({
                adapter?.let { loadVideoData(it) }
            }, 300)
        }
    }

    /**
     * Guards against a second registration or an unregister without a registration.
     */
    private var wechatReceiverRegistered = false

    /**
     * Unregisters through requireContext; a failure there is swallowed, and the flag is reset
     * either way.
     */
    override fun onDestroy() {
        if (wechatReceiverRegistered) {
            try {
                requireContext().unregisterReceiver(wechatReceiver)
            } catch (e: Exception) {
            }
            wechatReceiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Reloads on every resume. A set transfer flag adds a second reload in the same call.
     */
    override fun onResume() {
        super.onResume()
        loadData()
        // 保底检查：如果之前broadcast未能及时刷新，尝试读取缓存标记并重新刷新（防止错过回调）
        try {
            // Any non-empty string counts as set.
            val done = AppCacheManager.getInstance(requireContext()).get("wechat_transfer_done", AppCacheManager.CacheType.STRING, String::class.java)
            if (!done.isNullOrEmpty()) {
                // 清除标记并刷新
                AppCacheManager.getInstance(requireContext()).save("wechat_transfer_done", "", AppCacheManager.CacheType.STRING)
                adapter?.let { loadVideoData(it) }
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Fixed tag string, exposed for code outside this class.
         */
        const val TAG = "VideoFragment"
    }
}
