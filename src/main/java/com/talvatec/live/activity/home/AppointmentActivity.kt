/*
 * Shows the rooms the current user has booked. initView sets up the toolbar and list. initData
 * fetches the appointments with the stored token, wraps each room in a LiveRoomItem and keeps only
 * the items marked as appointed. Tapping a row only shows a reminder toast.
 */
package com.talvatec.live.activity.home

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.talvatec.live.R
import com.talvatec.live.adapter.LiveBookingAdapter
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.ActivityLiveBookingBinding
import com.talvatec.live.model.LiveRoom
import com.talvatec.live.model.LiveRoomItem
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的预约：当前用户已预约的直播间。
 */
class AppointmentActivity : BaseActivity<ActivityLiveBookingBinding>() {

    private val adapter = LiveBookingAdapter(object : LiveBookingAdapter.OnItemClickListener {
        override fun onItemClick(item: LiveRoomItem) {
            Toast.makeText(this@AppointmentActivity, "您已预约该直播间，开播前会提醒您", Toast.LENGTH_SHORT).show()
        }

        // Left empty, since every row here is already appointed.
        override fun onAppointmentClick(item: LiveRoomItem) {}
    })

    override fun getLayoutRes() = R.layout.activity_live_booking

    override fun initView() {
        // binding!! throws if the base class has not set the binding yet.
        binding!!.toolbar.title = "我的预约"
        binding!!.rvLiveList.layoutManager = LinearLayoutManager(this)
        binding!!.rvLiveList.adapter = adapter
    }

    override fun initData() {
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().getAppointments(token).enqueue(object : Callback<List<LiveRoom>> {
            override fun onResponse(call: Call<List<LiveRoom>>, response: Response<List<LiveRoom>>) {
                val rooms = response.body() ?: return
                // Rooms whose item is not appointed are dropped, so a list with none appointed
                // shows as empty.
                adapter.submitList(rooms.map { LiveRoomItem(it) }.filter { it.isAppointed })
            }

            override fun onFailure(call: Call<List<LiveRoom>>, t: Throwable) {
                Toast.makeText(this@AppointmentActivity, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
