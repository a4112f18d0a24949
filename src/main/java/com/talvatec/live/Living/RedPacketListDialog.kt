/*
 * Lists a room's red packets and lets the user claim ones not yet received. The list is fetched on
 * every onStart and handed to the adapter. Tapping an unreceived packet opens a RedPacketDialog,
 * whose dismissal fetches the list again so a claimed packet shows its new state. Tapping a
 * received packet does nothing.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.adapter.LivekitDialogRedPacketListAdapter
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.RedPacket
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间红包列表：未领取的红包点击后打开 [RedPacketDialog] 领取，关闭后刷新列表。
 */
class RedPacketListDialog(private val activity: Activity, private val roomId: String) : Dialog(activity) {

    /**
     * Starts with no data; rows appear only after refreshRedPacketsList delivers a list.
     */
    private val adapter = LivekitDialogRedPacketListAdapter(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_red_packet_list)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<RecyclerView>(R.id.rv_red_packets).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RedPacketListDialog.adapter
        }
        findViewById<View>(R.id.iv_close_list).setOnClickListener { dismiss() }
        adapter.setOnRedPacketClickListener(object : LivekitDialogRedPacketListAdapter.OnRedPacketClickListener {
            override fun onRedPacketClick(redPacket: RedPacket) {
                // Same rule as the row: an empty time or "未领" means not yet received.
                if (redPacket.receivedTime.isNotEmpty() && redPacket.receivedTime != "未领") return
                // A null type is shown as an empty label.
                RedPacketDialog(activity, redPacket.id, redPacket.type.orEmpty()).apply {
                    // Refreshes after every close, whether the claim succeeded or the dialog was
                    // simply closed.
                    setOnDismissListener { refreshRedPacketsList() }
                    show()
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        refreshRedPacketsList()
    }

    fun refreshRedPacketsList() {
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        ApiClient.getApiService().getRoomRedPackets(token, roomId).enqueue(object : Callback<List<RedPacket>> {
            override fun onResponse(call: Call<List<RedPacket>>, response: Response<List<RedPacket>>) {
                // A null body leaves the current rows and the empty-state view unchanged.
                val list = response.body() ?: return
                // toMutableList hands the adapter a new mutable list.
                adapter.updateData(list.toMutableList())
                // An empty list shows the "no packets" view in place of rows.
                findViewById<View>(R.id.tv_no_recpackets)?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<List<RedPacket>>, t: Throwable) {
                Toast.makeText(context, "获取红包失败: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
