/*
 * Collects a feedback type and text, shows a live character counter, and posts the type with the
 * trimmed text to the server. On code 0 it thanks the user and closes; otherwise it shows the
 * server's message or a fixed failure text. In this class MAX_LENGTH is used only in the counter
 * text.
 */
package com.talvatec.live.activity.mine

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.AppResponse
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 意见反馈：选择类型、填写内容（显示字数）后提交到服务端。
 */
class FeedbackActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_feedback

    override fun initView() {
        // Captured by the watcher below, which updates it on every edit.
        val count = findViewById<TextView>(R.id.tv_feedback_count)
        findViewById<EditText>(R.id.et_feedback_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Counts the raw text, spaces included, so 12 typed characters show "12/500" even
                // though submit trims before sending.
                count.text = "${s?.length ?: 0}/$MAX_LENGTH"
            }
        })
        findViewById<View>(R.id.btn_submit).setOnClickListener { submit() }
    }

    override fun initData() {}

    private fun submit() {
        val content = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
            return
        }
        val group = findViewById<RadioGroup>(R.id.rg_feedback_types)
        // With no button checked the id is -1, findViewById returns null, and the type falls back
        // to "其他"; otherwise the button's label text is sent as the type.
        val type = findViewById<RadioButton>(group.checkedRadioButtonId)?.text?.toString() ?: "其他"
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().feedback(token, type, content).enqueue(object : Callback<AppResponse> {
            override fun onResponse(call: Call<AppResponse>, response: Response<AppResponse>) {
                // A null body (HTTP error) is not code 0 and goes to the failure toast.
                if (response.body()?.code == 0) {
                    Toast.makeText(this@FeedbackActivity, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@FeedbackActivity, response.body()?.message ?: "提交失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AppResponse>, t: Throwable) {
                Toast.makeText(this@FeedbackActivity, "网络错误，提交失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        private const val MAX_LENGTH = 500
    }
}
