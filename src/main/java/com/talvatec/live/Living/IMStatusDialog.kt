/*
 * Keeps every status message it is given and shows them all, one per line, in a dialog with an OK
 * button. showMessage appends to the list and either refreshes the visible text or calls show,
 * whose onStart renders the whole list.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.talvatec.live.R

/**
 * 直播间 IM 状态弹窗：逐行显示收到的事件（红包、成员进出、登录状态）。
 */
class IMStatusDialog(activity: Activity) : Dialog(activity) {

    /**
     * Never cleared, so the text keeps growing for the life of the instance.
     */
    private val lines = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_im_status)
        findViewById<View>(R.id.btn_status_ok).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        findViewById<TextView>(R.id.tv_status_message).text = lines.joinToString("\n")
    }

    /** Adds a line and shows the dialog; lines collected while it was closed stay listed. */
    fun showMessage(message: String) {
        lines.add(message)
        // The view is touched only while showing, because before the first show onCreate has not
        // yet set the layout.
        if (isShowing) findViewById<TextView>(R.id.tv_status_message).text = lines.joinToString("\n") else show()
    }
}
