package com.talvatec.live.fragment.home

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.reflect.TypeToken
import com.talvatec.live.R
import com.talvatec.live.activity.home.AppointmentActivity
import com.talvatec.live.activity.home.JDWebviewActivity
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.activity.home.NewsActivity
import com.talvatec.live.activity.home.NewsDetailActivity
import com.talvatec.live.activity.home.ScanQRActivity
import com.talvatec.live.activity.home.SearchActivity
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.activity.video.VideoActivity
import com.talvatec.live.activity.video.VideoCategoryActivity
import com.talvatec.live.adapter.LiveBookingAdapter
import com.talvatec.live.adapter.NewVideoAdapter
import com.talvatec.live.adapter.NewsAdapter
import com.talvatec.live.base.BaseFragment
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.cache.AppCacheManager.CacheType
import com.talvatec.live.databinding.FragmentHomeBinding
import com.talvatec.live.model.LiveAppointmentItem
import com.talvatec.live.model.LiveRoom
import com.talvatec.live.model.LiveRoomItem
import com.talvatec.live.model.NewsItem
import com.talvatec.live.model.StringStringKeyValuePair
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.model.UserInfo
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.NetworkManager
import com.talvatec.live.network.ApiJsonModel
import com.talvatec.live.util.AiCustomerServiceHelper
import com.talvatec.live.util.ToastUtil
import com.talvatec.live.util.applyAppRefreshStyle
import com.talvatec.live.utils.APPUtils
import com.talvatec.live.utils.AppointmentManager
import com.talvatec.live.utils.H5PageNavigator
import com.talvatec.live.utils.VideoCategoryManager
import com.talvatec.live.widgets.CommonHomeHeaderBinder
import com.talvatec.live.widgets.CustomTextView
import com.talvatec.live.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.constants.Build as WeChatBuild
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.IOException
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    companion object {
        const val TAG = "HomeFragment"
    }

    var bookingAdapter: LiveBookingAdapter? = null
    private lateinit var userInfo: UserInfo
    private lateinit var videoCategoryManager: VideoCategoryManager
    private lateinit var appointmentManager: AppointmentManager
    private var newsAdapter: NewsAdapter? = null
    private var videoAdapter: NewVideoAdapter? = null
    private var videoView: RecyclerView? = null
    private var newsView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var ivCheckingIcon: ImageView? = null
    private var tvCheckinText: TextView? = null
    private var llHotSearchContainer: LinearLayout? = null
    private val cache: AppCacheManager by lazy {
        AppCacheManager.getInstance(requireContext())
    }
    private var token: String = ""
    // 第一次进入显示过的标记
    private var upgradeDialogShownOnce = false
    private var homeHeaderBinder: CommonHomeHeaderBinder? = null
    private var pendingDataLoadCount = 0
    private var isLoadingData = false
    private var showNewsTab = false

    private var wechatReceiverRegistered = false

    /**
     * shopID 0 means no store is bound, so there is no instructor to call. ACTION_DIAL only fills
     * in the dialer, so no call permission is needed.
     */
    private fun dialInstructorMobile() {
        if (cache.getUser().shopID == 0) {
            ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
            return
        }
        // Dashes are stripped so that formatted numbers dial as plain digits.
        val tel = cache.getUser().instructorMobile.replace("-", "")
        if (tel.isEmpty()) {
            ToastUtil.info(requireContext(), "暂无辅导员联系电话")
            return
        }
        startActivity(Intent(Intent.ACTION_DIAL, "tel:$tel".toUri()))
    }

    private fun initHotSearchViews() {
        llHotSearchContainer = binding!!.headerTop.llHotSearchContainer
        loadHots()
    }

    private fun initViewData() {
        llHotSearchContainer = binding!!.headerTop.llHotSearchContainer
        videoView = binding!!.homeVideoNewsSection.rvVideos
        newsView = binding!!.homeVideoNewsSection.rvNews
        swipeRefreshLayout = binding!!.swipeRefresh
        swipeRefreshLayout?.let { applyAppRefreshStyle(it) }
        swipeRefreshLayout?.setOnRefreshListener {
            reloadAllData()
        }
        initHotSearchViews()
        initVideoList()
        initNewsList()
        setupHomeVideoNewsTabs()
        applyLiveBookingVisibility()
        binding?.root?.post {
            refreshHomeTabContentLayout()
            binding?.homeQuickGrid?.root?.requestLayout()
        }

        // Loading is deferred by 300 ms. The isAdded check covers a fragment detached during the
        // delay.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAdded) return@postDelayed
            isLoadingData = true
            // The counter is 4 because exactly four requests report back (hots, today videos,
            // news, lives); each one decrements it once on response or failure, and the spinner
            // stops when it reaches 0. updateCheckinStatus is synchronous and not counted.
            pendingDataLoadCount = 4
            loadHots()
            loadTodayVideos()
            loadNews()
            loadLives()
            updateCheckinStatus()
        }, 300)
    }

    /**
     * The view shrinks to 95% over 100 ms, then returns to full size over 100 ms.
     */
    private fun addClickAnimation(view: View) {
        view.animate()
            .scaleX(0.95f).scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
            }
            .start()
    }

    private fun onScanClicked() {
        // 如果 privacy 为 0（未阅读用户协议），提示用户
        val privacy = cache.privacy ?: 0
        // A null privacy value counts as 0, so scanning stays blocked until consent is recorded.
        if (privacy <= 0) {
            ToastUtil.warning(requireContext(), "请先阅读并同意隐私政策后再使用扫码功能")
            return
        }
        startScanActivity()
    }

    private fun startScanActivity() {
        startActivity(Intent(requireContext(), ScanQRActivity::class.java))
    }

    private fun openAiCustomerService() {
        AiCustomerServiceHelper.open(this)
    }

    private fun initCheckinViews() {
        val checkinContainer = binding!!.commonHomeHeader.llCheckin
        ivCheckingIcon = binding!!.commonHomeHeader.ivCheckinIcon
        tvCheckinText = binding!!.commonHomeHeader.tvCheckinText
        checkinContainer.setOnClickListener {
            addClickAnimation(it)
            if (cache.getUser().shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            H5PageNavigator.openCheckIn(requireContext())
        }
        updateCheckinStatus()
    }

    private fun applyAiServiceVisibility() {
        if (binding == null || !isAdded) return

        if (userInfo.serviceUrl.isNotEmpty()) {
            binding!!.homeQuickGrid.llAiService.visibility = View.VISIBLE
            binding!!.homeQuickGrid.llAiService.setOnClickListener {
                addClickAnimation(it)
                openAiCustomerService()
            }
        } else {
            binding!!.homeQuickGrid.llAiService.visibility = View.GONE
        }
    }

    private fun applyAppointmentVisibilityFromConfig() {
        val binding = this.binding ?: return
        // The banner is always shown. The listener is reset on every config refresh.
        binding.llAppointmentBanner.visibility = View.VISIBLE
        binding.llAppointmentBanner.setOnClickListener {
            addClickAnimation(it)
            startActivity(Intent(requireContext(), AppointmentActivity::class.java))
        }
    }

    private fun applyPointsMallVisibilityFromConfig() {
        val binding = this.binding ?: return
        if (cache.getApiConfig().hideMall == true) {
            binding.homeQuickGrid.llPointsMall.visibility = View.GONE
        } else {
            binding.homeQuickGrid.llPointsMall.visibility = View.VISIBLE
            binding.homeQuickGrid.llPointsMall.setOnClickListener {
                addClickAnimation(it)
                // mustBinded is read at click time, so a config fetched later takes effect
                // without rebinding.
                if (cache.getApiConfig().mustBinded == true && cache.getUser().shopID == 0) {
                    ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                    return@setOnClickListener
                }
                startActivity(
                    Intent(
                        requireContext(),
                        JDWebviewActivity::class.java
                    )
                )
            }
        }
    }

    private fun initHotSearchButtons(hots: List<StringStringKeyValuePair>) {
        if (view == null) return
        val container = binding!!.headerTop.llHotSearchContainer
        container.removeAllViews()
        val validHots = hots.filter { hotSearchLabel(it).isNotEmpty() }
        if (validHots.isEmpty()) {
            binding!!.headerTop.tvHotSearchTitle.visibility = View.GONE
            return
        }
        binding!!.headerTop.tvHotSearchTitle.visibility = View.VISIBLE
        validHots.forEachIndexed { index, hot ->
            val button = CustomTextView(requireContext()).apply {
                text = hotSearchLabel(hot)
                textSize = 13f
                // 使用颜色资源设置文字颜色
                setTextColor(ContextCompat.getColor(requireContext(), R.color.hot_search_tag_text))
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.home_hot_search_tag_bg)
                val padH = resources.getDimensionPixelSize(R.dimen.hot_search_button_padding_horizontal)
                val padV = resources.getDimensionPixelSize(R.dimen.hot_search_button_padding_vertical)
                setPadding(padH, padV, padH, padV)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    resources.getDimensionPixelSize(R.dimen.hot_search_button_height)
                )
                setOnClickListener { handleHotSearchClick(hot) }
            }
            container.addView(button)
            if (index < validHots.size - 1) {
                val spacing = View(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.hot_search_button_spacing),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                container.addView(spacing)
            }
        }
    }

    /**
     * The value is preferred over the key. Both are trimmed, and an empty result means the item is
     * filtered out.
     */
    private fun hotSearchLabel(item: StringStringKeyValuePair): String {
        val value = item.value?.trim()
        if (!value.isNullOrEmpty()) return value
        return item.key?.trim().orEmpty()
    }

    /**
     * A non-empty key opens its category. Without a key, the value is used as a search keyword. If
     * both are empty, an error toast is shown.
     */
    private fun handleHotSearchClick(hot: StringStringKeyValuePair) {
        val context = this.context ?: return
        val type = hot.key?.trim().orEmpty()
        val typeName = hot.value?.trim().orEmpty()
        when {
            type.isNotEmpty() -> {
                val intent = Intent(context, VideoCategoryActivity::class.java).apply {
                    putExtra("type_key", type)
                    putExtra("type_name", typeName)
                }
                startActivity(intent)
            }
            typeName.isNotEmpty() -> {
                val intent = Intent(context, SearchActivity::class.java).apply {
                    putExtra("search_keyword", typeName)
                }
                startActivity(intent)
            }
            else -> {
                Toast.makeText(context, "分类数据异常，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initVideoList() {
        if (videoView == null) return
        videoAdapter = NewVideoAdapter(object : NewVideoAdapter.OnItemClickListener {
            override fun onItemClick(item: TodayVideo) {
                val intent = Intent(requireContext(), VideoActivity::class.java).apply {
                    putExtra("videoID", item.id)
                    putExtra("video_url", item.videoUrl)
                    putExtra("video_url2", item.videoUrl2)
                    putExtra("title", item.title)
                }
                startActivity(intent)
            }

            override fun onReissueClick(item: TodayVideo) {
                // 使用 ApiService 异步接口领取红包
                receiveRedPacket(item)
            }
        })
        setupNestedRecyclerView(videoView!!)
        videoView!!.adapter = videoAdapter
        attachAdapterRelayout(videoView!!, videoAdapter!!)
        loadTodayVideos()
    }

    private fun attachAdapterRelayout(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        // Any data change triggers a relayout. The lists are wrap-content inside a scroll view, so
        // their height must be remeasured whenever items change.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                refreshHomeTabContentLayout()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                refreshHomeTabContentLayout()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                refreshHomeTabContentLayout()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                refreshHomeTabContentLayout()
            }
        })
    }

    private fun setupHomeVideoNewsTabs() {
        val section = binding?.homeVideoNewsSection ?: return
        section.llNewsMore.setOnClickListener {
            addClickAnimation(it)
            startActivity(Intent(requireContext(), NewsActivity::class.java))
        }
        val openFeedback = View.OnClickListener {
            addClickAnimation(it)
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        binding?.llComplaint?.setOnClickListener(openFeedback)
        selectHomeVideoNewsTab(false)
    }

    /**
     * All three views are forced visible. The flag is only stored, and both lists are refilled
     * from the cache.
     */
    private fun selectHomeVideoNewsTab(showNewsTab: Boolean) {
        if (!isAdded) return
        this.showNewsTab = showNewsTab
        val section = binding?.homeVideoNewsSection ?: return

        section.rvVideos.visibility = View.VISIBLE
        section.rvNews.visibility = View.VISIBLE
        section.llNewsMore.visibility = View.VISIBLE

        refreshVideoListUi()
        refreshNewsListUi()
        updateHomeVideoEmptyState()
        refreshHomeTabContentLayout()
    }

    private fun initLiveBookingList() {
        // This method is idempotent. When the adapter already exists, it is reattached only if the
        // RecyclerView lost it, for example after the view was recreated, and then the data is
        // reloaded.
        val liveBookingRecyclerView = binding!!.homeVideoNewsSection.rvLiveBookingHome ?: return
        if (bookingAdapter != null) {
            if (liveBookingRecyclerView.layoutManager == null) {
                liveBookingRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            }
            if (liveBookingRecyclerView.adapter == null) {
                liveBookingRecyclerView.adapter = bookingAdapter
            }
            loadLives()
            return
        }

        // networkManager is assigned only here. performLiveAppointment dereferences it with !!, so
        // booking must happen after this list is initialized.
        networkManager = NetworkManager.getInstance(requireContext())
        bookingAdapter = LiveBookingAdapter(object : LiveBookingAdapter.OnItemClickListener {
            override fun onItemClick(item: LiveRoomItem) {
                if (item.isAppointed) {
                    // 已预约，不弹窗
                    Toast.makeText(requireContext(), "您已预约该直播间，无需重复预约", Toast.LENGTH_SHORT).show()
                } else {
                    showBookingConfirmation(item)
                }
            }

            override fun onAppointmentClick(item: LiveRoomItem) {
                // 已预约，不弹窗
                if (item.isAppointed) {
                    return
                }
                val roomId = item.roomId
                performLiveAppointment(item, roomId)
            }
        })
        liveBookingRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        liveBookingRecyclerView.adapter = bookingAdapter
        loadLives()
    }

    private fun initNewsList() {
        if (newsView == null) return
        newsAdapter = NewsAdapter { item ->
            val intent = Intent(requireContext(), NewsDetailActivity::class.java).apply {
                putExtra("id", item.id)
                putExtra("title", item.title)
                putExtra("sub", item.source + " · " + item.time)
                putExtra("image", item.picture)
            }
            startActivity(intent)
        }
        setupNestedRecyclerView(newsView!!)
        newsView!!.adapter = newsAdapter
        attachAdapterRelayout(newsView!!, newsAdapter!!)
        loadNews()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding!!.homeWebview.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }
        binding!!.homeWebview.webViewClient = object : WebViewClient() {}
        binding!!.homeWebview.loadUrl(cache.getApiConfig().homeUrl)
    }

    private fun loadHots() {
        // Cached hots are shown at once, and the network result replaces them when it arrives.
        val hots = cache.getHots()
        initHotSearchButtons(hots)
        val apiService = ApiClient.getApiService()
        apiService.getPrimaryTypes("Bearer $token").enqueue(object : Callback<List<StringStringKeyValuePair>> {
            override fun onResponse(call: Call<List<StringStringKeyValuePair>>, response: Response<List<StringStringKeyValuePair>>) {
                if (response.isSuccessful && response.body() != null) {
                    // Entries with no usable label are filtered out before caching, so cached hots
                    // can be rendered directly.
                    val hotList = response.body()!!.filter { hotSearchLabel(it).isNotEmpty() }.toMutableList()
                    initHotSearchButtons(hotList)
                    cache.setHots(hotList)
                }
                // Hots decrement the batch counter but, unlike the other loaders, never call
                // stopRefreshAnimation outside a batch.
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                }
            }

            override fun onFailure(call: Call<List<StringStringKeyValuePair>>, t: Throwable) {
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                }
            }
        })
    }

    private fun loadTodayVideos() {
        if (videoAdapter == null) return
        token = cache.getToken()
        val cached = cache.getTodayVideos()
        videoAdapter!!.submitList(cached)
        updateHomeHeaderStatus()
        updateHomeVideoEmptyState()
        refreshHomeTabContentLayout()
        val apiService = ApiClient.getApiService()
        apiService.getTodayVideos("Bearer $token").enqueue(object : Callback<List<TodayVideo>> {
            override fun onResponse(call: Call<List<TodayVideo>>, response: Response<List<TodayVideo>>) {
                if (response.isSuccessful && response.body() != null) {
                    val videos = response.body()!!.toMutableList()
                    try {
                        // Pending-claim ids were claimed locally before the server caught up. If
                        // the server still reports statusCode 2 for one, it is shown as claimed
                        // (1, "已学习"). Otherwise the server no longer disagrees and the id is
                        // dropped from the pending set.
                        val pendingClaim = cache.getPendingClaimVideos()
                        if (!pendingClaim.isNullOrEmpty()) {
                            val toRemove = mutableSetOf<String>()
                            for (v in videos) {
                                if (pendingClaim.contains(v.id)) {
                                    if (v.statusCode == 2) {
                                        v.statusCode = 1
                                        v.status = "已学习"
                                    } else {
                                        v.id?.let { toRemove.add(it) }
                                    }
                                }
                            }
                            // Removal runs after the loop, so the pending set is not changed while
                            // it is being checked. A failure in this step is swallowed, so the
                            // fresh list is still shown.
                            toRemove.forEach { cache.removePendingClaimVideo(it) }
                        }
                    } catch (_: Exception) {}
                    videoAdapter!!.submitList(videos)
                    // The list must be cached before updateHomeVideoEmptyState runs, because that
                    // method reads the cache, not the adapter.
                    cache.setTodayVideos(videos)
                    updateHomeHeaderStatus()
                    updateHomeVideoEmptyState()
                    refreshHomeTabContentLayout()
                } else {
                    updateHomeVideoEmptyState()
                }
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                } else {
                    stopRefreshAnimation()
                }
            }

            override fun onFailure(call: Call<List<TodayVideo>>, t: Throwable) {
                updateHomeVideoEmptyState()
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                } else {
                    stopRefreshAnimation()
                }
            }
        })
    }

    private fun loadLives() {
        if (bookingAdapter == null) return
        val cacheDataString = cache.get("home_lives", CacheType.STRING, String::class.java)
        val gson = Gson()
        if (cacheDataString != null && cacheDataString.isNotEmpty()) {
            val listType = object : TypeToken<List<LiveRoomItem>>() {}.type
            val liveItems: List<LiveRoomItem> = gson.fromJson(cacheDataString, listType)
            bookingAdapter!!.submitList(liveItems)
        }
        val apiService = ApiClient.getApiService()
        apiService.getAppointments("Bearer $token").enqueue(object : Callback<List<LiveRoom>> {
            override fun onResponse(call: Call<List<LiveRoom>>, response: Response<List<LiveRoom>>) {
                if (response.isSuccessful && response.body() != null) {
                    val liveRooms = response.body()!!
                    val liveItems = mutableListOf<LiveRoomItem>()
                    for (liveRoom in liveRooms) {
                        liveItems.add(LiveRoomItem(liveRoom))
                    }
                    bookingAdapter!!.submitList(liveItems)
                    val liveDataString = gson.toJson(liveItems)
                    cache.save("home_lives", liveDataString, CacheType.STRING)
                }
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                } else {
                    stopRefreshAnimation()
                }
            }

            override fun onFailure(call: Call<List<LiveRoom>>, t: Throwable) {
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                } else {
                    stopRefreshAnimation()
                }
            }
        })
    }

    private fun loadNews() {
        if (newsAdapter == null) return
        val cached = cache.getNews()
        // Only the first three news items are shown, but the full list is cached. For example, 10
        // fetched items show 3 and cache 10.
        val cachedShow = if (cached.size > 3) cached.subList(0, 3) else cached
        newsAdapter!!.submitList(cachedShow)
        val apiService = ApiClient.getApiService()
        apiService.getNews("Bearer $token", null).enqueue(object : Callback<List<NewsItem>> {
            override fun onResponse(call: Call<List<NewsItem>>, response: Response<List<NewsItem>>) {
                if (response.isSuccessful && response.body() != null) {
                    val list = response.body()!!
                    val show = if (list.size > 3) list.subList(0, 3) else list
                    newsAdapter!!.submitList(show)
                    cache.setNews(list)
                    refreshHomeTabContentLayout()
                }
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                } else {
                    stopRefreshAnimation()
                }
            }

            override fun onFailure(call: Call<List<NewsItem>>, t: Throwable) {
                if (isLoadingData) {
                    pendingDataLoadCount--
                    if (pendingDataLoadCount <= 0) stopLoadingState()
                } else {
                    stopRefreshAnimation()
                }
            }
        })
    }

    private fun reloadAllData() {
        token = cache.getToken()
        isLoadingData = true
        // Setting the counter here restarts the batch, so a refresh that starts while an earlier
        // batch is in flight shares the same countdown. If this number changes, the count of
        // loaders below that decrement it must change too.
        pendingDataLoadCount = 4
        loadHots()
        loadTodayVideos()
        loadNews()
        loadLives()
        updateCheckinStatus()
    }

    private fun refreshHomeUiIfViewReady() {
        if (binding == null) return
        applyAppointmentVisibilityFromConfig()
        applyPointsMallVisibilityFromConfig()
        applyLiveBookingVisibility()
        applyAiServiceVisibility()
        refreshHomeListsIfReady()
        updateHomeHeaderStatus()
    }

    private fun applyLiveBookingVisibility() {
        val binding = this.binding ?: return
        val liveBookingSection = binding.homeVideoNewsSection.llLiveBooking ?: return
        liveBookingSection.visibility = View.VISIBLE
        initLiveBookingList()
    }

    /**
     * Waits until both list adapters exist, so a config callback that arrives before initViewData
     * does not start loads early.
     */
    private fun refreshHomeListsIfReady() {
        if (videoAdapter == null || newsAdapter == null) return
        if (bookingAdapter == null) {
            applyLiveBookingVisibility()
        }
        // Every UI refresh with both adapters ready restarts the full load batch. This includes
        // each config callback.
        reloadAllData()
        refreshVideosAfterWechatTransfer()
    }

    private fun refreshVideoListUi() {
        val adapter = videoAdapter ?: return
        adapter.submitList(cache.getTodayVideos())
        updateHomeVideoEmptyState()
        refreshHomeTabContentLayout()
    }

    private fun refreshNewsListUi() {
        val adapter = newsAdapter ?: return
        val cached = cache.getNews()
        val show = if (cached.size > 3) cached.subList(0, 3) else cached
        adapter.submitList(show)
        refreshHomeTabContentLayout()
    }

    private fun refreshHomeTabContentLayout() {
        val binding = binding ?: return
        // The relayout is posted so it runs after the current changes are applied. The binding is
        // captured, so the posted block uses the same views.
        binding.root.post {
            binding.homeVideoNewsSection.rvVideos.requestLayout()
            binding.homeVideoNewsSection.rvNews.requestLayout()
            binding.homeVideoNewsSection.root.requestLayout()
            binding.homeQuickGrid.root.requestLayout()
            binding.homeNestedScroll.requestLayout()
        }
    }

    private fun scrollToHomeSection(view: View) {
        binding?.homeNestedScroll?.smoothScrollTo(0, view.top)
    }

    /**
     * Nested scrolling is off so the outer scroll view handles all scrolling.
     * setHasFixedSize(false) lets the list size itself to its content.
     */
    private fun setupNestedRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = createWrapContentLayoutManager()
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(false)
    }

    private fun setupVideoGridRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = createVideoGridLayoutManager()
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(false)
    }

    private fun createWrapContentLayoutManager(): LinearLayoutManager {
        return object : LinearLayoutManager(requireContext()) {
            /**
             * Auto-measure lets the list measure itself to its content height inside the scroll
             * view.
             */
            override fun isAutoMeasureEnabled(): Boolean = true
        }
    }

    private fun createVideoGridLayoutManager(): GridLayoutManager {
        return object : GridLayoutManager(requireContext(), 2) {
            override fun isAutoMeasureEnabled(): Boolean = true
        }
    }

    /**
     * The empty state follows the cached list, not the adapter, so callers must update the cache
     * first.
     */
    private fun updateHomeVideoEmptyState() {
        val section = binding?.homeVideoNewsSection ?: return
        val hasVideos = cache.getTodayVideos().isNotEmpty()
        section.tvVideoEmpty.visibility = if (hasVideos) View.GONE else View.VISIBLE
        section.rvVideos.visibility = if (hasVideos) View.VISIBLE else View.GONE
    }

    private fun refreshVideosAfterWechatTransfer() {
        try {
            val done = cache.get("wechat_transfer_done", CacheType.STRING, String::class.java)
            if (!done.isNullOrEmpty()) {
                // The flag is cleared by writing an empty string, so each completed transfer
                // triggers only one reload.
                cache.save("wechat_transfer_done", "", CacheType.STRING)
                loadTodayVideos()
            }
        } catch (_: Exception) {
        }
    }

    private fun receiveRedPacket(video: TodayVideo) {
        val apiService = ApiClient.getApiService()
        val call = apiService.receiveRed("Bearer ${cache.getToken()}", video.id ?: "")
        call.enqueue(object : Callback<ApiJsonModel> {
            override fun onResponse(call: Call<ApiJsonModel>, response: Response<ApiJsonModel>) {
                // The user may have left the screen meanwhile.
                if (!isAdded) return
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    if (body.code == 0) {
                        // 尝试调用微信商家转账
                        try {

                            // body.data has no fixed type here. Serializing it with Gson and
                            // reparsing it as a JSONObject allows reading fields by name with
                            // defaults.
                            val jo = JSONObject(Gson().toJson(body.data))

                            val api = WXAPIFactory.createWXAPI(requireContext(), APPUtils.WECHAT_APP_ID, true)
                            // The transfer is only attempted when the installed WeChat reports an
                            // API level at least this threshold. Below it, the user is asked to
                            // upgrade instead.
                            if (api.wxAppSupportAPI >= WeChatBuild.OPEN_BUSINESS_VIEW_SDK_INT) {
                                val req = WXOpenBusinessView.Req().apply {
                                    businessType = "requestMerchantTransfer"
                                    // 尝试从常见字段读取 mchId（兼容大小写/命名差异）
                                    val mchId = jo.optString("mchId", jo.optString("mchID", ""))
                                    // Each optString falls back to an alternate spelling of the
                                    // key, then to an empty string. Missing fields therefore
                                    // produce empty query values instead of exceptions.
                                    val appId = jo.optString("appid", jo.optString("appID", ""))
                                    val pkg = jo.optString("package", "")
                                    // The values are URI-encoded so that '&' or '=' inside them
                                    // cannot split the query into extra parameters.
                                    query = "mchId=${Uri.encode(mchId)}&appId=${Uri.encode(appId)}&package=${Uri.encode(pkg)}"
                                }
                                val ok = api.sendReq(req)

                                if (ok) {
                                    // 本地先标记候选视频 ID，微信回调会真正判定是否成功领取
                                    val videoId = jo.optString("videoId", "")
                                    val candidateId = if (videoId.isNotEmpty()) videoId else video.id ?: ""
                                    // A true result from sendReq only means the request
                                    // was handed to WeChat. The candidate id is stored
                                    // so that wechatReceiver can confirm it when the
                                    // transfer result arrives.
                                    cache.setPendingCandidateVideoId(candidateId)
                                    // 若后端返回 videoId，提交观看记录
                                    val reqVideoId = jo.optString("videoId", "")
                                    val watchRecordId = jo.optString("watchRecordId", jo.optString("watchRecordID", ""))
                                    if (reqVideoId.isNotEmpty()) {
                                        val apiService = ApiClient.getApiService()
                                        val call = apiService.watchVideo("Bearer ${cache.getToken()}", reqVideoId, watchRecordId)
                                        call.enqueue(object : Callback<ApiJsonModel> {
                                            override fun onResponse(call: Call<ApiJsonModel>, response: Response<ApiJsonModel>) {
                                            }

                                            override fun onFailure(call: Call<ApiJsonModel>, t: Throwable) {
                                            }
                                        })
                                    }
                                } else {
                                    ToastUtil.info(requireContext(), "领取有误，请重试")
                                }
                            } else {
                                ToastUtil.info(requireContext(), "请升级微信")
                            }
                        } catch (e: Exception) {
                            ToastUtil.info(requireContext(), "订单有误")
                        }

                        // 刷新列表
                        loadTodayVideos()
                    } else {
                        ToastUtil.info(requireContext(), body.message)
                    }
                } else {
                    var errMsg = "补领失败"
                    try {
                        // The raw error body is shown if it can be read. On IOException, or if
                        // there is no body, the default message is kept.
                        errMsg = response.errorBody()?.string() ?: errMsg
                    } catch (_: IOException) {}
                    ToastUtil.info(requireContext(), errMsg)
                }
            }

            override fun onFailure(call: Call<ApiJsonModel>, t: Throwable) {
                if (!isAdded) return
                ToastUtil.info(requireContext(), "网络错误，补领失败")
            }
        })
    }
    /**
     * Ends a batch. The counter is reset to 0, so late or extra callbacks cannot drive it further
     * negative while isLoadingData is false.
     */
    private fun stopLoadingState() {
        isLoadingData = false
        pendingDataLoadCount = 0
        stopRefreshAnimation()
        refreshHomeTabContentLayout()
    }

    override fun initData() {
        try {
            // The registered flag keeps initData from registering the same receiver twice.
            if (!wechatReceiverRegistered && context != null) {
                val ctx = requireContext()
                val filter = IntentFilter(WXPayEntryActivity.ACTION_WECHAT_TRANSFER_DONE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and above the receiver is registered as not exported, so only
                    // broadcasts from this app reach it.
                    ctx.registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    ctx.registerReceiver(wechatReceiver, filter)
                }
                wechatReceiverRegistered = true
            }
        } catch (_: Exception) {
        }
        token = cache.getToken()
        videoCategoryManager = VideoCategoryManager(requireContext())
        appointmentManager = AppointmentManager.getInstance(requireContext())
    }

    override fun initView() {
        userInfo = cache.getUser()

        binding!!.commonHomeHeader.tvAppTitle.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        binding!!.commonHomeHeader.llCheckin.visibility = View.GONE
        binding!!.commonHomeHeader.ivScan.visibility = View.GONE
        binding!!.commonHomeHeader.ivHomeMail.setOnClickListener {
            addClickAnimation(it)
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        binding!!.commonHomeHeader.ivScan.setOnClickListener {
            addClickAnimation(it)
            onScanClicked()
        }
        binding!!.homeQuickGrid.llExclusiveService.setOnClickListener {
            addClickAnimation(it)
            dialInstructorMobile()
        }
        applyAiServiceVisibility()
        binding!!.homeQuickGrid.llGridCheckin.setOnClickListener {
            addClickAnimation(it)
            if (cache.getUser().shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            H5PageNavigator.openCheckIn(requireContext())
        }
        binding!!.homeQuickGrid.llGridScan.setOnClickListener {
            addClickAnimation(it)
            onScanClicked()
        }
        binding!!.llComplaint.setOnClickListener {
            addClickAnimation(it)
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        binding!!.llScan.setOnClickListener {
            addClickAnimation(it)
            onScanClicked()
        }
        applyPointsMallVisibilityFromConfig()
        applyAppointmentVisibilityFromConfig()
        binding!!.llCustomerService.setOnClickListener {
            addClickAnimation(it)
            if (cache.getUser().shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            startActivity(Intent(Intent.ACTION_DIAL, "tel:${cache.getUser().instructorMobile.replace("-", "")}".toUri()))
        }
        initCheckinViews()
        homeHeaderBinder = CommonHomeHeaderBinder(binding!!.commonHomeHeader.root, this)
            .also { it.bindSearch() }
        initViewData()
        updateHomeHeaderStatus()
        cache.fetchApiConfig("") { cfg ->
            if (!isAdded) return@fetchApiConfig
            refreshHomeUiIfViewReady()
        }
    }

    override fun onResume() {
        super.onResume()
        // Hidden fragments skip the refresh here. onHiddenChanged refreshes them when they are
        // shown again.
        if (isHidden) return

        // The upgrade check runs once per fragment instance, on its first visible resume.
        if (!upgradeDialogShownOnce && isAdded) {
            showUpgradeDialog()
            upgradeDialogShownOnce = true
        }

        refreshData()
    }

    /**
     * Any error while reading the config counts as live not hidden.
     */
    private fun isLiveHidden(): Boolean = try { cache.getApiConfig().hideLive } catch (e: Exception) { false }



    private fun showUpgradeDialog() {
        if (context == null) return

        try {
            val cfg = cache.getApiConfig()
            val remoteVer = cfg.lastVersion
            if (remoteVer == null || remoteVer.isEmpty()) return
            val pkgInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            val localVer = pkgInfo.versionName ?: ""

            // The dialog is shown only when the remote version is strictly newer. An exception in
            // this block skips these returns, so execution continues to the dialog below.
            if (compareVersions(remoteVer, localVer) <= 0) {
                return
            }
        } catch (_: Exception) {
        }

        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_upgrade)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            // The width is 90% of the screen, for example 1080 px gives 972 px. The transparent
            // window background lets the layout's own background shape show.
            window.setLayout((screenWidth * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val tvVersion = dialog.findViewById<TextView>(R.id.tv_version)
        val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
        val btnReject = dialog.findViewById<View>(R.id.btn_reject)

        try {
            val cfg = cache.getApiConfig()
            val remoteVer = cfg.lastVersion
            val displayVer = if (remoteVer != null && remoteVer.isNotEmpty()) remoteVer else {
                val pkgInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
                pkgInfo.versionName ?: ""
            }
            tvVersion.text = "版本号:$displayVer"
            tvDesc.text = cfg.updatePrompt

            // With forceUpdate the reject button is hidden. Because the dialog is also not
            // cancelable, the update button is then the only way to act on it.
            if (cfg.forceUpdate) btnReject.visibility = View.GONE else btnReject.visibility = View.VISIBLE
        } catch (_: Exception) {}

        // reject
        btnReject.setOnClickListener {
            dialog.dismiss()
        }

        val btnUpdate = dialog.findViewById<View>(R.id.btn_update)
        btnUpdate.setOnClickListener {
            openAnyMarketOrFallback()
        }

        // show() is skipped while the activity is finishing, to avoid attaching a window to an
        // activity that is going away.
        if (!requireActivity().isFinishing) dialog.show()
    }

    /**
     * Compares dot-separated versions segment by segment as numbers, and missing segments count as
     * 0. For example, "1.10.0" vs "1.9" gives 10 > 9, so 1; "2.0" vs "2" gives 0; null sorts below
     * any string.
     */
    private fun compareVersions(v1: String?, v2: String?): Int {
        if (v1 == null && v2 == null) return 0
        if (v1 == null) return -1
        if (v2 == null) return 1
        val a = v1.split(".")
        val b = v2.split(".")
        val len = maxOf(a.size, b.size)
        for (i in 0 until len) {
            val ai = if (i < a.size) parsePart(a[i]) else 0
            val bi = if (i < b.size) parsePart(b[i]) else 0
            if (ai != bi) return if (ai > bi) 1 else -1
        }
        return 0
    }

    /**
     * Uses only the leading digits, so "3-beta" gives 3 and "rc1" gives 0. A digit run too large
     * for Int throws in toInt and also yields 0.
     */
    private fun parsePart(part: String): Int {
        return try {
            part.takeWhile { it.isDigit() }.let {
                if (it.isEmpty()) 0 else it.toInt()
            }
        } catch (e: Exception) {
            0
        }
    }

    data class MarketTarget(val pkg: String, val uris: List<String>)

    private fun openAnyMarketOrFallback() {
        try {
            val pm = requireContext().packageManager
            val pkg = requireContext().packageName
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())

            // Matching is by substring on the lower-cased manufacturer, so sub-brands that share a
            // name also match. Unknown manufacturers get no built-in targets.
            fun getBuiltInMarketsForDevice(pkg: String, manufacturer: String): List<MarketTarget> {
                val market = "market://details?id=$pkg"
                return when {
                    manufacturer.contains("huawei") -> listOf(MarketTarget("com.huawei.appmarket", listOf("appmarket://details?id=$pkg", market)))
                    manufacturer.contains("honor") -> listOf(
                        MarketTarget("com.hihonor.appmarket", listOf("appmarket://details?id=$pkg", market)),
                        MarketTarget("com.huawei.appmarket", listOf("appmarket://details?id=$pkg", market))
                    )
                    manufacturer.contains("xiaomi") || manufacturer.contains("redmi") -> listOf(MarketTarget("com.xiaomi.market", listOf("mimarket://details?id=$pkg", market)))
                    manufacturer.contains("oppo") || manufacturer.contains("oneplus") || manufacturer.contains("realme") -> listOf(
                        MarketTarget("com.heytap.market", listOf("oppomarket://details?packagename=$pkg", market)),
                        MarketTarget("com.oppo.market", listOf("oppomarket://details?packagename=$pkg", market))
                    )
                    manufacturer.contains("vivo") -> listOf(MarketTarget("com.bbk.appstore", listOf("vivomarket://details?id=$pkg", market)))
                    manufacturer.contains("meizu") -> listOf(MarketTarget("com.meizu.mstore", listOf(market)))
                    manufacturer.contains("samsung") -> listOf(MarketTarget("com.sec.android.app.samsungapps", listOf("samsungapps://ProductDetail/$pkg", market)))
                    else -> emptyList()
                }
            }

            // Order matters: the first installed store that resolves wins.
            fun getThirdPartyMarkets(pkg: String): List<MarketTarget> {
                val market = "market://details?id=$pkg"
                return listOf(
                    MarketTarget("com.tencent.android.qqdownloader", listOf("tmast://appdetails?packagename=$pkg", market)),
                    MarketTarget("com.qihoo.appstore", listOf(market)),
                    MarketTarget("com.baidu.appsearch", listOf(market)),
                    MarketTarget("com.android.vending", listOf(market))
                )
            }

            // A target is only tried when its store package is installed. NameNotFoundException
            // means it is not.
            fun isMarketPackageInstalled(pm: PackageManager, marketPkg: String): Boolean {
                return try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pm.getPackageInfo(marketPkg, PackageManager.PackageInfoFlags.of(0))
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getPackageInfo(marketPkg, 0)
                    }
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }

            fun isBrowserLikePackage(pkg: String): Boolean {
                val p = pkg.lowercase(Locale.getDefault())
                return p.contains("browser") || p.contains("chrome")
            }

            fun launchMarketTarget(pm: PackageManager, target: MarketTarget): Boolean {
                if (!isMarketPackageInstalled(pm, target.pkg)) return false
                for (uri in target.uris) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, uri.toUri()).apply {
                            setPackage(target.pkg)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // setPackage pins the intent to the store. A URI the store cannot handle
                        // does not resolve, and the next URI is tried.
                        val resolve = intent.resolveActivity(pm) ?: continue
                        val resolvedPkg = resolve.packageName
                        // Skips the URI if it resolves to a different package or a browser, so the
                        // fallback never opens a web page instead of a store.
                        if (resolvedPkg != target.pkg) continue
                        if (isBrowserLikePackage(resolvedPkg)) continue
                        startActivity(intent)
                        return true
                    } catch (_: Exception) {
                    }
                }
                return false
            }

            // Device-specific stores are tried before the general list. The first target that
            // launches ends the search.
            val builtInMarkets = getBuiltInMarketsForDevice(pkg, manufacturer)
            for (market in builtInMarkets) {
                if (launchMarketTarget(pm, market)) return
            }

            val thirdPartyMarkets = getThirdPartyMarkets(pkg)
            for (market in thirdPartyMarkets) {
                if (launchMarketTarget(pm, market)) return
            }

            // Reached only when no target launched. The same toast is shown when any step throws.
            ToastUtil.info(requireContext(), "未检测到应用商店")
        } catch (e: Exception) {
            ToastUtil.info(requireContext(), "未检测到应用商店")
        }
    }

    private var networkManager: NetworkManager? = null

    // 当显示时调用刷新
    fun refreshData() {
        // Network callbacks below check isAdded again, because they can arrive after the fragment
        // detaches.
        if (!isAdded) return
        token = cache.getToken()
        userInfo = cache.getUser()
        // JD URL
        cache.fetchJDUrl(null)
        // The header refreshes only after the user has been fetched. userInfo is reread from the
        // cache the callback fills.
        cache.fetchUser(1) {
            if (!isAdded) return@fetchUser
            userInfo = cache.getUser()
            updateHomeHeaderStatus()
        }
        refreshHomeUiIfViewReady()
        cache.fetchApiConfig("") { cfg ->
            if (!isAdded) return@fetchApiConfig
            refreshHomeUiIfViewReady()
        }
    }

    // 广播接收器，接收微信转账完成通知
    private val wechatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing errCode reads as -999, so only an explicit 0 counts as success.
            val errCode = intent?.getIntExtra("errCode", -999) ?: -999
            val isMock = intent?.getBooleanExtra("mock", false) ?: false
            val pending = cache.getPendingCandidateVideoId()
            // The video is marked claimed only for a real (non-mock) success with a candidate
            // saved by receiveRedPacket. The id also goes into the pending-claim set, so a server
            // list that still says 2 does not undo it.
            if (errCode == 0 && !isMock && pending.isNotEmpty()) {
                markVideoClaimed(pending)
                cache.addPendingClaimVideo(pending)
            }
            // The candidate is cleared on every broadcast, success or not, so a later, unrelated
            // broadcast cannot claim it again.
            cache.setPendingCandidateVideoId("")
            // Reloads after 300 ms on the main looper. The locally marked state survives the
            // reload through the pending-claim set.
            Handler(Looper.getMainLooper()).postDelayed({
                loadTodayVideos()
            }, 300)
        }
    }

    /**
     * An id that is not in the cached list leaves everything unchanged. Otherwise the cache and
     * the adapter are both updated.
     */
    private fun markVideoClaimed(videoId: String) {
        try {
            val cur = cache.getTodayVideos().toMutableList()
            val v = cur.find { it.id == videoId } ?: return
            v.statusCode = 1
            v.status = "已学习"
            cache.setTodayVideos(cur)
            videoAdapter?.submitList(cur)
            updateHomeVideoEmptyState()
            refreshHomeTabContentLayout()
        } catch (_: Exception) {}
    }

    fun updateLiveBookingSectionVisibility() {
        applyLiveBookingVisibility()
    }

    fun openScan() {
        onScanClicked()
    }

    private fun stopRefreshAnimation() {
        // The "refreshed" toast appears only when the spinner was showing, meaning the user pulled
        // to refresh. Programmatic loads stay silent.
        swipeRefreshLayout?.let {
            if (it.isRefreshing) {
                it.isRefreshing = false
                if (isAdded) {
                    Toast.makeText(requireContext(), "数据已刷新", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The check-in label compares today's local date as yyyy-MM-dd, so the cached date must use
     * the same format.
     */
    private fun updateCheckinStatus() {
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        val lastCheckinDate = cache.getLastCheckinDate()
        tvCheckinText?.text = if (lastCheckinDate == today) "已签到" else "签到"
    }

    private fun updateHomeHeaderStatus() {
        if (!isAdded) return
        updateCheckinStatus()
        applyAiServiceVisibility()
    }

    private fun showBookingConfirmation(item: LiveRoomItem) {
        val roomId = item.roomId
        AlertDialog.Builder(requireContext())
            .setTitle("预约确认")
            .setMessage("是否要预约直播：${item.roomTitle}？\n开播时间：${item.startTime}")
            .setPositiveButton("确认预约") { dialog, which ->
                performLiveAppointment(item, roomId)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * This overload also pushes the new appointment state to MainActivity. The LiveRoomItem
     * overload below updates only this adapter.
     */
    private fun performLiveAppointment(item: LiveAppointmentItem, roomId: String) {
        networkManager!!.appointmentLive(roomId, object : NetworkManager.LiveAppointmentCallback {
            override fun onSuccess() {
                if (!isAdded) return
                // The callback may arrive off the main thread, so UI work is moved onto it.
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), "预约成功！", Toast.LENGTH_SHORT).show()
                    bookingAdapter?.updateAppointmentStatus(roomId, true)
                    updateLiveFragmentAppointmentStatus(roomId, true)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                if (!isAdded) return
                requireActivity().runOnUiThread {
                    if (code == -1) {
                        Toast.makeText(requireContext(), "预约失败: $message", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun performLiveAppointment(item: LiveRoomItem, roomId: String) {
        networkManager!!.appointmentLive(roomId, object : NetworkManager.LiveAppointmentCallback {
            override fun onSuccess() {
                if (!isAdded) return
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), "预约成功！", Toast.LENGTH_SHORT).show()
                    bookingAdapter?.updateAppointmentStatus(roomId, true)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                if (!isAdded) return
                requireActivity().runOnUiThread {
                    if (code == -1) {
                        Toast.makeText(requireContext(), "预约失败: $message", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun updateLiveFragmentAppointmentStatus(roomId: String, isAppointed: Boolean) {
        val mainActivity = requireActivity() as? MainActivity
        mainActivity?.updateLiveRoomAppointmentStatus(roomId, isAppointed)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_home

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    override fun onDestroy() {
        if (wechatReceiverRegistered) {
            try {
                requireContext().unregisterReceiver(wechatReceiver)
            } catch (_: Exception) {
            } finally {
                // The flag is reset even if unregistering throws, so a later initData can register
                // again.
                wechatReceiverRegistered = false
            }
        }
        super.onDestroy()
    }
}
