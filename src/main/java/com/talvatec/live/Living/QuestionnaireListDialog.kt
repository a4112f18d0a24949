/*
 * Lists a room's questionnaires and hands the chosen one to the audience activity. Every onStart
 * fetches the list again, replaces the items wholesale and redraws; an empty result shows the
 * subtitle view instead. Each row's status text and button come from its submitted and finished
 * flags, and only rows with neither flag get an enabled button.
 */
package com.talvatec.live.Living

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.Questionnaire
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间问卷列表：每次打开都从服务端刷新；已提交或已结束的问卷按钮不可用。
 */
class QuestionnaireListDialog(private val activity: Activity, private val roomId: Int) : Dialog(activity) {

    /**
     * Backing list for the adapter, replaced as a whole in refreshQuestionnaires.
     */
    private val items = ArrayList<Questionnaire>()
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_questionnaire_card, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Rows that are submitted or finished get a disabled button, so its click listener
            // does not fire for them.
            val done = item.submitted || item.isFinished
            holder.itemView.findViewById<TextView>(R.id.tv_questionnaire_title).text = item.title
            // Submitted takes priority: a questionnaire that is both submitted and finished reads
            // "已提交".
            holder.itemView.findViewById<TextView>(R.id.tv_status).text =
                if (item.submitted) "已提交" else if (item.isFinished) "已结束" else "进行中"
            holder.itemView.findViewById<TextView>(R.id.btn_questionnaire).apply {
                text = if (done) "已提交" else "去填写"
                isEnabled = !done
                // Does nothing when the dialog was built with an activity other than
                // AudienceActivity.
                setOnClickListener { (activity as? AudienceActivity)?.showQuestionnaireDetailDialog(item.id) }
            }
        }

        override fun getItemCount() = items.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_questionnaire_list)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@QuestionnaireListDialog.adapter
        }
        findViewById<View>(R.id.iv_close_list).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        refreshQuestionnaires()
    }

    fun refreshQuestionnaires() {
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        ApiClient.getApiService().getQuestionnaires(token, roomId).enqueue(object : Callback<List<Questionnaire>> {
            override fun onResponse(call: Call<List<Questionnaire>>, response: Response<List<Questionnaire>>) {
                // A null body keeps the rows already shown rather than clearing them.
                val list = response.body() ?: return
                items.clear()
                items.addAll(list)
                adapter.notifyDataSetChanged()
                // The ?. skips the visibility change when the layout has no such view.
                findViewById<View>(R.id.tv_list_subtitle)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<List<Questionnaire>>, t: Throwable) {
                // The toast includes the exception's message.
                Toast.makeText(context, "获取问卷失败: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
