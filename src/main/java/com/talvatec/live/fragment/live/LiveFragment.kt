/*
 * Shows live rooms under three status tabs, with pull-to-refresh and booking for rooms not yet
 * started. `allLiveRooms` is the master list, and a tab never reloads it: it only filters it by
 * `currentStatus` into the adapter. `loadLiveRooms` may first show the list cached as JSON, then
 * asks the server, and the server's list replaces the master list, is filtered again and is
 * written back to the cache. `initView` must run before `initData`, because selecting a tab uses
 * the views and adapter it sets up.
 */
package com.talvatec.live.fragment.live

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.talvatec.live.R
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.adapter.LiveAdapter
import com.talvatec.live.base.BaseFragment
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.FragmentLiveBinding
import com.talvatec.live.fragment.home.HomeFragment
import com.talvatec.live.model.LiveRoom
import com.talvatec.live.model.LiveRoomItem
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.NetworkManager
import com.talvatec.live.util.LiveManager
import com.talvatec.live.util.LiveNavigationHelper
import com.talvatec.live.util.applyAppRefreshStyle
import com.talvatec.live.widgets.CommonHomeHeaderBinder
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播列表：顶栏、Tab、下拉刷新、预约等。
 */
class LiveFragment : BaseFragment<FragmentLiveBinding>() {

    /**
     * Lazy, so the first use must come while the fragment is attached, since `requireContext`
     * throws otherwise.
     */
    private val cache by lazy { AppCacheManager.getInstance(requireContext()) }
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabUpcoming: LinearLayout
    private lateinit var tabLive: LinearLayout
    private lateinit var tabEnded: LinearLayout
    private lateinit var tvTabUpcoming: TextView
    private lateinit var tvTabLive: TextView
    private lateinit var tvTabEnded: TextView
    private lateinit var adapter: LiveAdapter

    private var homeHeaderBinder: CommonHomeHeaderBinder? = null

    private lateinit var mask: LinearLayout

    /**
     * Holds rooms of every status; the adapter only ever receives filtered copies of it.
     */
    private val allLiveRooms = mutableListOf<LiveRoomItem>()
    /**
     * The filter that is applied again whenever the master list is replaced, so new data keeps the
     * chosen tab.
     */
    private var currentStatus = LiveRoomItem.LiveStatus.LIVE

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * True only between a pull gesture and the end of its load; it decides whether
     * `stopRefreshAnimation` shows the "refreshed" toast.
     */
    private var refreshFromPull = false
    private lateinit var liveManager: LiveManager
    private lateinit var networkManager: NetworkManager

    companion object {
        const val TAG = "LiveFragment"
    }

    override fun getLayoutRes(): Int = R.layout.fragment_live

    override fun initView() {
        networkManager = NetworkManager.getInstance(requireContext())
        swipeRefreshLayout = binding!!.swipeRefresh
        swipeRefreshLayout?.applyAppRefreshStyle()
        swipeRefreshLayout?.setOnRefreshListener {
            refreshFromPull = true
            refreshData()
        }
        // Returning true while the list can still scroll up keeps a downward drag scrolling the
        // list; the refresh gesture starts only at the top.
        swipeRefreshLayout?.setOnChildScrollUpCallback { _, _ ->
            binding?.rvLive?.canScrollVertically(-1) == true
        }
        initCommonHomeHeader()
        recyclerView = binding!!.rvLive
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(20)
        recyclerView.isDrawingCacheEnabled = false

        // 条目回收时清除封面图的 Glide 加载
        recyclerView.setRecyclerListener { holder ->
            if (holder is LiveAdapter.LiveViewHolder) {
                holder.cover?.let { iv ->
                    Glide.with(iv.context).clear(iv)
                }
            }
        }

        // Both callbacks go to the same handler, so the room's status alone decides between
        // booking and opening it.
        adapter = LiveAdapter(
            { liveID ->
                handleActionButtonClick(liveID)
            },
            { liveID ->
                handleActionButtonClick(liveID)
            }
        )
        recyclerView.adapter = adapter
        // The padding is measured after layout, so the first rows are not hidden under the top
        // section.
        syncListTopInset()

        val recycledViewPool = RecyclerView.RecycledViewPool()
        // Keeps up to 50 recycled holders of view type 0 in this list's own pool.
        recycledViewPool.setMaxRecycledViews(0, 50)
        recyclerView.setRecycledViewPool(recycledViewPool)

        tabUpcoming = binding!!.tabUpcoming
        tabLive = binding!!.tabLive
        tabEnded = binding!!.tabEnded
        tvTabUpcoming = binding!!.tvTabUpcoming
        tvTabLive = binding!!.tvTabLive
        tvTabEnded = binding!!.tvTabEnded

        tabUpcoming.setOnClickListener { selectTab(tabUpcoming, LiveRoomItem.LiveStatus.UPCOMING) }
        tabLive.setOnClickListener { selectTab(tabLive, LiveRoomItem.LiveStatus.LIVE) }
        tabEnded.setOnClickListener { selectTab(tabEnded, LiveRoomItem.LiveStatus.ENDED) }

        mask = binding!!.emptyView
    }

    /**
     * `loadLiveRooms` fills the list asynchronously, so `selectTab` first filters an empty list
     * and shows the empty view until data arrives.
     */
    override fun initData() {
        liveManager = LiveManager.getInstance(requireContext())
        loadLiveRooms()
        selectTab(tabLive, LiveRoomItem.LiveStatus.LIVE)
    }

    private fun initCommonHomeHeader() {
        val header = binding!!.commonHomeHeader
        val ctx = requireContext()
        header.tvAppTitle.setTextColor(ContextCompat.getColor(ctx, android.R.color.white))
        header.llCheckin.visibility = View.GONE
        header.ivScan.visibility = View.GONE

        header.ivHomeMail.setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        header.ivScan.setOnClickListener {
            (parentFragmentManager.findFragmentByTag("HomeFragment") as? HomeFragment)
                ?.openScan()
        }
        homeHeaderBinder = CommonHomeHeaderBinder(header.root, this).also { it.bindSearch() }
    }

    /**
     * `post` defers the read until `top` has been laid out, since its height is 0 before that. For
     * example, h = 180 sets a top padding of 180 on both the list and the empty view. If the
     * height is still 0 or less, nothing changes and there is no retry.
     */
    private fun syncListTopInset() {
        val top = binding?.liveTopSection ?: return
        val emptyOuter = binding?.emptyView ?: return
        top.post {
            val h = top.height
            if (h <= 0) return@post
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                h,
                recyclerView.paddingRight,
                recyclerView.paddingBottom,
            )
            emptyOuter.setPadding(
                emptyOuter.paddingLeft,
                h,
                emptyOuter.paddingRight,
                emptyOuter.paddingBottom,
            )
        }
    }

    /**
     * Public entry point that does nothing when the fragment is detached. The user fetch is
     * started with an empty callback, so its result is not used here.
     */
    fun refreshData() {
        if (!isAdded) return
        cache.fetchUser(1) { }
        refreshLiveRooms()
    }

    /**
     * The selected style keeps the current typeface and makes it bold, while the unselected style
     * resets to the default typeface. This is why a tab that loses selection also loses its bold.
     */
    private fun applyTabStyle(layout: LinearLayout, textView: TextView, isSelected: Boolean) {
        val primaryColor = ContextCompat.getColor(requireContext(), R.color.login_primary)
        val whiteColor   = ContextCompat.getColor(requireContext(), android.R.color.white)
        if (isSelected) {
            layout.setBackgroundResource(R.drawable.live_tab_pill_selected)
            textView.setTextColor(primaryColor)
            textView.setTypeface(textView.typeface, Typeface.BOLD)
        } else {
            layout.background = null
            textView.setTextColor(whiteColor)
            textView.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * The tabs are compared by reference, so exactly one of the three gets the selected style.
     */
    private fun selectTab(layout: LinearLayout, status: LiveRoomItem.LiveStatus) {
        applyTabStyle(tabUpcoming, tvTabUpcoming, layout == tabUpcoming)
        applyTabStyle(tabLive, tvTabLive, layout == tabLive)
        applyTabStyle(tabEnded, tvTabEnded, layout == tabEnded)
        currentStatus = status
        filterLiveRoomsByStatus(status)
    }

    /**
     * `filter` builds a new list on each call, so `submitList` gets a fresh instance every time.
     * For example, with three rooms that are all ENDED and the LIVE tab chosen, the result is
     * empty and the empty view shows.
     */
    private fun filterLiveRoomsByStatus(status: LiveRoomItem.LiveStatus) {
        val filteredRooms = allLiveRooms.filter { it.status == status }
        mask.visibility = if (filteredRooms.isEmpty()) View.VISIBLE else View.GONE
        adapter.submitList(filteredRooms)
    }

    private fun handleActionButtonClick(liveID: LiveRoomItem) {
        // Only UPCOMING rooms open the booking dialog; every other status goes straight to the
        // room.
        when (liveID.status) {
            LiveRoomItem.LiveStatus.UPCOMING ->
                showBookingConfirmation(liveID)
            else ->
                LiveNavigationHelper.navigateToLiveRoom(requireContext(), liveID)
        }
    }

    private val cacheKey = "list_lives"
    private val gson = Gson()
    /**
     * Lazy, so the reflective type is built once, on the first cache parse.
     */
    private val itemListType by lazy { LiveRoomItemListType().type }

    /**
     * Each call starts its own cache parse and network request. `fresh` is local to the call, so
     * it only guards against that call's own cached parse.
     */
    private fun loadLiveRooms() {
        val saved = cache.get(cacheKey, AppCacheManager.CacheType.STRING, String::class.java)
        // Set once the server's list is shown; the cached one, parsed later, then stays unused.
        var fresh = false
        if (!saved.isNullOrEmpty()) {
            // Parsing runs off the main thread. allLiveRooms is only changed inside runOnUiThread,
            // so the list and adapter are touched from one thread. A fragment that has left its
            // activity meanwhile gets nothing.
            Thread {
                val obj: List<LiveRoomItem> = gson.fromJson(saved, itemListType)
                activity?.runOnUiThread {
                    if (fresh) return@runOnUiThread
                    allLiveRooms.clear()
                    allLiveRooms.addAll(obj)
                    filterLiveRoomsByStatus(currentStatus)
                }
            }.start()
        }
        // The stored token is sent with a "Bearer " prefix.
        ApiClient.getApiService().getLiveRooms("Bearer ${cache.getToken()}", null)
            .enqueue(object : Callback<List<LiveRoom>> {
                override fun onFailure(call: Call<List<LiveRoom>>, t: Throwable) {
                    // Nothing was refreshed, so the spinner stops without saying so.
                    refreshFromPull = false
                    activity?.runOnUiThread { stopRefreshAnimation() }
                }
                override fun onResponse(call: Call<List<LiveRoom>>, response: Response<List<LiveRoom>>) {
                    if (response.isSuccessful && response.body() != null) {
                        Thread {
                            // The conversion runs on a worker thread, and only the finished list
                            // is handed to the main thread.
                            val converterRooms = response.body()!!.map { LiveRoomItem(it) }
                            activity?.runOnUiThread {
                                fresh = true
                                allLiveRooms.clear()
                                allLiveRooms.addAll(converterRooms)
                                filterLiveRoomsByStatus(currentStatus)
                                // At this point the master list equals the server's list, so the
                                // next load starts from this data.
                                cache.save(cacheKey, gson.toJson(allLiveRooms), AppCacheManager.CacheType.STRING)
                                stopRefreshAnimation()
                            }
                        }.start()
                    } else {
                        // A failed status or an empty body is handled like a network failure: the
                        // spinner stops and no toast is shown.
                        refreshFromPull = false
                        activity?.runOnUiThread { stopRefreshAnimation() }
                    }
                }
            })
    }

    private fun showBookingConfirmation(liveID: LiveRoomItem) {
        // A room already booked gets no dialog and no feedback.
        if (liveID.isAppointed) return
        val roomID = liveID.roomId
        AlertDialog.Builder(requireContext())
            .setTitle("预约确认")
            .setMessage("是否要预约直播：${liveID.roomTitle}？\n开播时间：${liveID.startTime}")
            .setPositiveButton("确认预约") { _, _ -> performLiveAppointment(liveID, roomID) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun performLiveAppointment(liveID: LiveRoomItem, roomID: String) {
        networkManager.appointmentLive(roomID, object : NetworkManager.LiveAppointmentCallback {
            override fun onFailure(code: Int, message: String?) {
                // The user may have left the screen meanwhile.
                if (!isAdded) return
                requireActivity().runOnUiThread {
                    // Code -1 gets a prefix before the message. Any other code shows the message
                    // as given, or an empty toast when it is null.
                    if (code == -1) {
                        Toast.makeText(requireContext(), "预约失败: $message", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(requireContext(), message ?: "", Toast.LENGTH_LONG).show()
                    }
                }
            }
            override fun onSuccess() {
                if (!isAdded) return
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), "预约成功！", Toast.LENGTH_SHORT).show()
                    // Sets the flag on the clicked item, then on the first room in the master list
                    // with the same id. `notifyDataSetChanged` then rebinds every visible row.
                    liveID.isAppointed = true
                    updateLiveRoomAppointmentStatus(roomID, true)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun refreshLiveRooms() {
        // Turns the spinner on first, because `stopRefreshAnimation` only acts while it is
        // showing. The first load from `initData` skips this step, so it never shows a toast.
        swipeRefreshLayout?.isRefreshing = true
        loadLiveRooms()
    }

    private fun stopRefreshAnimation() {
        // For example, a pull sets `refreshFromPull` and the spinner, and a successful load then
        // shows the toast. On failure the flag is cleared before this call, so the spinner just
        // stops. Either way the flag ends up false.
        if (swipeRefreshLayout?.isRefreshing == true) {
            swipeRefreshLayout?.isRefreshing = false
            if (refreshFromPull && isAdded) {
                refreshFromPull = false
                Toast.makeText(requireContext(), "数据已刷新", Toast.LENGTH_SHORT).show()
            } else {
                refreshFromPull = false
            }
        }
    }

    /**
     * Only the first room whose id matches is changed, after which the method returns. No match
     * changes nothing. The index notified is the room's place in the master list.
     */
    fun updateLiveRoomAppointmentStatus(roomID: String, isAppointed: Boolean) {
        allLiveRooms.forEachIndexed { index, liveID ->
            if (liveID.roomId == roomID) {
                liveID.isAppointed = isAppointed
                adapter.notifyItemChanged(index)
                return
            }
        }
    }
}
