/*
 * Shows a questionnaire title with a close button and a join button; join closes the dialog and
 * then calls the JoinListener, if one is set.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.talvatec.live.R

/**
 * 问卷提示：点击“参与”后交给 [JoinListener]。
 */
class QuestionnairePromptDialog(activity: Activity, private val title: String) : Dialog(activity) {

    interface JoinListener {
        fun onJoin()
    }

    /**
     * Read at click time, so it can be set or replaced after the dialog is shown; with null, join
     * only closes the dialog.
     */
    private var joinListener: JoinListener? = null

    fun setJoinListener(listener: JoinListener?) {
        joinListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_questionnaire_prompt)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_prompt_title).text = title
        findViewById<View>(R.id.iv_prompt_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_prompt_join).setOnClickListener {
            // Dismissing first lets the listener open the next screen without this prompt still on
            // top.
            dismiss()
            joinListener?.onJoin()
        }
    }
}
