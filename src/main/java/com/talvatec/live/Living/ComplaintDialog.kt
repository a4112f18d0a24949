/*
 * Sends a complaint about one live room: a type taken from the checked radio button, plus free
 * text that must not be blank. submit validates the text, reads the type and posts both with the
 * stored token. On a reply with code 0 it clears the text field and dismisses; other replies and
 * network failures only show a toast and keep the dialog open.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.talvatec.live.R
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.AppResponse
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间投诉：类型与内容提交到服务端，内容不能为空。
 */
class ComplaintDialog(activity: Activity, private val liveId: Int) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_complaint_feedback)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.btn_close_feedback).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_submit_feedback).setOnClickListener { submit() }
    }

    private fun submit() {
        val input = findViewById<EditText>(R.id.et_feedback_content)
        // Trimmed, so whitespace alone is rejected below.
        val content = input.text.toString().trim()
        if (content.isEmpty()) {
            Toast.makeText(context, "请输入投诉内容", Toast.LENGTH_SHORT).show()
            return
        }
        val group = findViewById<RadioGroup>(R.id.rg_feedback_types)
        // With nothing checked, checkedRadioButtonId is -1, findViewById returns null and the type
        // falls back to "其他"; otherwise the checked button's visible label is sent as the type.
        val type = group.findViewById<RadioButton>(group.checkedRadioButtonId)?.text?.toString() ?: "其他"
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        ApiClient.getApiService().complaint(token, liveId, type, content).enqueue(object : Callback<AppResponse> {
            override fun onResponse(call: Call<AppResponse>, response: Response<AppResponse>) {
                if (response.body()?.code == 0) {
                    Toast.makeText(context, "投诉已提交", Toast.LENGTH_SHORT).show()
                    // Clearing matters if the same instance is shown again, since onCreate runs
                    // only once per dialog instance and the old text would remain.
                    input.setText("")
                    dismiss()
                } else {
                    Toast.makeText(context, response.body()?.message ?: "提交失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AppResponse>, t: Throwable) {
                Toast.makeText(context, "网络错误，提交失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
