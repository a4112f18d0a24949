/*
 * Shows one red packet by its type and claims it when the open button is tapped. open disables the
 * button and posts the claim with the stored token. A reply with code 0 and a packet body hides
 * the button and shows the amount. Any other outcome re-enables the button and shows a toast, so
 * the claim can be tried again.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import com.talvatec.live.R
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.model.RedPacket
import com.talvatec.live.network.ApiClient
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 拆红包：点击“开”向服务端领取，成功后显示金额。
 */
class RedPacketDialog(activity: Activity, private val id: Int, private val type: String) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_red_packet)
        findViewById<TextView>(R.id.tv_red_packet_type).text = type
        findViewById<View>(R.id.iv_close_red_packet).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_open_red_packet).setOnClickListener { open() }
    }

    private fun open() {
        val button = findViewById<View>(R.id.btn_open_red_packet)
        // Disabled before the request so repeated taps cannot send a second claim while one is
        // pending.
        button.isEnabled = false
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        ApiClient.getApiService().completeRedPacket(token, id).enqueue(object : Callback<ApiResponse<RedPacket>> {
            override fun onResponse(call: Call<ApiResponse<RedPacket>>, response: Response<ApiResponse<RedPacket>>) {
                val body = response.body()
                val packet = body?.data
                // Both are required: code 0 without data is handled as a failure.
                if (body?.code == 0 && packet != null) {
                    button.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_red_packet_amount).apply {
                        // Two decimals in the device locale, so 8.5 becomes "¥8.50"; some locales
                        // use a comma as the decimal separator.
                        text = String.format(Locale.getDefault(), "¥%.2f", packet.amount)
                        visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.tv_red_packet_tip).text = "已存入您的账户"
                } else {
                    button.isEnabled = true
                    Toast.makeText(context, body?.message ?: "领取失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ApiResponse<RedPacket>>, t: Throwable) {
                button.isEnabled = true
                Toast.makeText(context, "网络错误，领取失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
