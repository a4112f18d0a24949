/*
 * Shows a fixed message, such as a check-in or questionnaire result, in a titleless dialog whose
 * only button closes it.
 */
package com.talvatec.live.Living

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.talvatec.live.R

/**
 * 结果提示弹窗（签到成功、问卷提交成功）。
 */
class CheckInResultDialog(context: Context, private val message: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_checkin_success)
        // Set once in onCreate, so the constructor's message stays fixed for this instance.
        findViewById<TextView>(R.id.tv_checkin_result).text = message
        findViewById<View>(R.id.btn_checkin_ok).setOnClickListener { dismiss() }
    }
}
