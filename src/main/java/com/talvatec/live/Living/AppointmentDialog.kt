/*
 * Collects a contact and a consultation text for one live room and posts them to the server.
 * onCreate wires the close button to dismiss and the submit button to submit. submit checks both
 * fields, sends them with the stored token and reports the outcome by toast. The dialog closes
 * only on a reply whose code is 0; any other reply or a network failure leaves it open with the
 * input kept, so the user can try again.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.Toast
import com.talvatec.live.R
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.AppResponse
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间预约咨询：联系方式与咨询内容提交到服务端。
 */
class AppointmentDialog(activity: Activity, private val roomId: String) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_appointment)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.iv_appointment_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_submit_appointment).setOnClickListener { submit() }
    }

    private fun submit() {
        // Both fields are trimmed before checking, so input made only of spaces counts as empty.
        val contact = findViewById<EditText>(R.id.et_appointment_contact).text.toString().trim()
        val content = findViewById<EditText>(R.id.et_appointment_content).text.toString().trim()
        // Contact is checked first: when both are blank, only the contact prompt shows and no
        // request is sent.
        if (contact.isEmpty()) {
            Toast.makeText(context, "请输入联系方式", Toast.LENGTH_SHORT).show()
            return
        }
        if (content.isEmpty()) {
            Toast.makeText(context, "请输入咨询内容", Toast.LENGTH_SHORT).show()
            return
        }
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        ApiClient.getApiService().consult(token, roomId, contact, content).enqueue(object : Callback<AppResponse> {
            override fun onResponse(call: Call<AppResponse>, response: Response<AppResponse>) {
                // A null body fails this check and falls through to the error toast with its
                // fallback text.
                if (response.body()?.code == 0) {
                    Toast.makeText(context, "预约提交成功", Toast.LENGTH_SHORT).show()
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
