/*
 * Shows a live-room check-in dialog that counts down the check-in window and submits a check-in
 * when the user taps the button. onCreate wires the close and submit buttons. onStart hides the
 * trigger icon and starts a one-second timer, and onStop cancels it. When the timer runs out, or
 * the server accepts the check-in, the host AudienceActivity is told to end the check-in. A
 * successful submit also closes this dialog and opens a result dialog.
 */
package com.talvatec.live.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.talvatec.live.Living.CheckInResultDialog
import com.talvatec.live.R
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.AppResponse
import com.talvatec.live.network.ApiClient
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间签到：倒计时签到剩余时间，“立即签到”提交到服务端。打开期间签到按钮隐藏。
 */
class CheckInDialog(
    private val host: Context,
    private val checkInId: Int,
    private val minutes: Int,
    private val triggerView: ImageView
) : Dialog(host) {

    /**
     * Set in onStart and cancelled in onStop, so a dialog shown again starts a new countdown from
     * the full length.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_checkin)
        // Stretches the dialog to the full window width; the height follows the layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.iv_checkin_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_checkin_now).setOnClickListener { checkIn() }
    }

    override fun onStart() {
        super.onStart()
        // Nothing in this class makes the trigger icon visible again.
        triggerView.visibility = View.GONE
        val countdown = findViewById<TextView>(R.id.tv_checkin_countdown)
        // The total length is minutes × 60 000 ms. With minutes = 5 the first tick shows about
        // 05:00, and the display then drops by one second per tick. A zero or negative length goes
        // straight to onFinish.
        timer = object : CountDownTimer(minutes * 60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                // Example: 125 000 ms left gives 125 s, shown as 02:05.
                countdown.text = String.format(Locale.getDefault(), "剩余 %02d:%02d", seconds / 60, seconds % 60)
            }

            override fun onFinish() {
                countdown.text = "签到已结束"
                // Disabling the submit button stops check-ins once the window has closed.
                findViewById<View>(R.id.btn_checkin_now).isEnabled = false
                (host as? AudienceActivity)?.endCheckInActivity()
            }
        }.start()
    }

    override fun onStop() {
        timer?.cancel()
        super.onStop()
    }

    private fun checkIn() {
        // The token is read from the cache when the user submits, so it reflects the current
        // login.
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        ApiClient.getApiService().checkIn(token, checkInId).enqueue(object : Callback<AppResponse> {
            override fun onResponse(call: Call<AppResponse>, response: Response<AppResponse>) {
                val body = response.body()
                // A null body, as on an HTTP error, goes to the else branch. The toast then shows
                // the server's message if there is one, or a default failure text.
                if (body?.code == 0) {
                    // Checked in: this user's check-in is over, so the button goes away.
                    (host as? AudienceActivity)?.endCheckInActivity()
                    // The dialog is dismissed before the result dialog opens, so the two never
                    // show at the same time.
                    dismiss()
                    CheckInResultDialog(host, "签到成功").show()
                } else {
                    Toast.makeText(context, body?.message ?: "签到失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AppResponse>, t: Throwable) {
                Toast.makeText(context, "网络错误，签到失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
