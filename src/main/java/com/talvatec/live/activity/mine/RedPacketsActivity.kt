/*
 * Fetches the red packet records once and passes them to showRecords. This base class fills a
 * RecyclerView adapter, while RedPacketsActivity2 swaps the layout and overrides showRecords to
 * draw a table. The empty-state view is toggled before showRecords in both screens.
 */
package com.talvatec.live.activity.mine

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.adapter.LivekitDialogRedPacketListAdapter
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.RedPacket
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的红包（列表）。[RedPacketsActivity2] 以表格显示同样的记录。
 */
open class RedPacketsActivity : BaseActivity<ViewBinding>() {

    private val adapter = LivekitDialogRedPacketListAdapter(null)

    override fun getLayoutRes() = R.layout.activity_red_packets

    override fun initView() {
        // The safe call skips list setup when the current layout has no rv_red_packets, instead of
        // throwing.
        findViewById<RecyclerView>(R.id.rv_red_packets)?.apply {
            layoutManager = LinearLayoutManager(this@RedPacketsActivity)
            adapter = this@RedPacketsActivity.adapter
        }
    }

    override fun initData() {
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().getRedPacketRecords(token).enqueue(object : Callback<List<RedPacket>> {
            override fun onResponse(call: Call<List<RedPacket>>, response: Response<List<RedPacket>>) {
                // A null body (HTTP error) leaves the screen as it is.
                val records = response.body() ?: return
                // The empty-state view is shown only when the list is empty, and this runs before
                // either screen's showRecords.
                findViewById<View>(R.id.tv_no_recpackets).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
                showRecords(records)
            }

            // Network failures are ignored, and the screen stays empty.
            override fun onFailure(call: Call<List<RedPacket>>, t: Throwable) {}
        })
    }

    /**
     * Subclasses override this to render the records their own way.
     */
    protected open fun showRecords(records: List<RedPacket>) {
        adapter.updateData(records.toMutableList())
    }
}
