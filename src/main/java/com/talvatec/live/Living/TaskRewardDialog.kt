/*
 * Lists a room's tasks with their condition, reward and completion state, and passes each fetched
 * list to the audience activity. refreshTaskList runs on every onStart, replaces the task list and
 * redraws. It uses the same task endpoint as LiveTaskListener and converts the numeric room id to
 * a string.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.Task
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间任务与奖励：列出任务的条件、奖励与完成状态，并把任务交给直播间。
 */
class TaskRewardDialog(private val activity: Activity, private val roomId: Int) : Dialog(activity) {

    /**
     * Backing list, replaced whole on each successful fetch.
     */
    private val tasks = ArrayList<Task>()
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.livekit_item_task_reward, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val task = tasks[position]
            holder.itemView.findViewById<TextView>(R.id.tv_task_name).text = task.name
            holder.itemView.findViewById<TextView>(R.id.tv_task_condition).text = task.condition
            holder.itemView.findViewById<TextView>(R.id.tv_task_reward).text = task.reward
            // Only finished decides this label; every unfinished task reads "进行中".
            holder.itemView.findViewById<TextView>(R.id.tv_task_action).text = if (task.finished) "已完成" else "进行中"
        }

        override fun getItemCount() = tasks.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_task_reward)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@TaskRewardDialog.adapter
        }
        findViewById<View>(R.id.iv_task_close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        refreshTaskList()
    }

    fun refreshTaskList() {
        val token = "Bearer " + AppCacheManager.getInstance(context).getToken()
        // Room 1024 is sent as "1024".
        ApiClient.getApiService().getTasks(token, roomId.toString()).enqueue(object : Callback<List<Task>> {
            override fun onResponse(call: Call<List<Task>>, response: Response<List<Task>>) {
                // A null body leaves the rows and the activity's data unchanged.
                val list = response.body() ?: return
                tasks.clear()
                tasks.addAll(list)
                // After redrawing, the same list goes to the activity when it is an
                // AudienceActivity, keeping its task data in step with this dialog.
                adapter.notifyDataSetChanged()
                (activity as? AudienceActivity)?.updateTaskListData(list)
            }

            // Failures are silent; the rows from the last fetch stay on screen.
            override fun onFailure(call: Call<List<Task>>, t: Throwable) {}
        })
    }
}
