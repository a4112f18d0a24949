/*
 * Polls the server for a room's tasks and active check-in, counts down one unfinished timed task
 * at a time and reports it when the timer ends. Construction posts the poll runnable to the main
 * looper, and it reposts itself every 30 seconds. countdownTaskId acts as a lock: once a countdown
 * starts, task results are ignored until resetCountdownState clears it. cancelCountdown stops
 * polling and the timer for good, and the stopped flag makes late responses do nothing.
 */
package com.talvatec.live.Living

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.model.AppResponse
import com.talvatec.live.model.Task
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.NetworkManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 轮询直播间任务与签到：为未完成的观看任务倒计时，结束后向服务端提交并完成任务；
 * 有进行中的签到时在直播间显示签到按钮。
 */
class LiveTaskListener(private val context: Context, private val roomId: String) {

    /**
     * Start gets the duration in seconds; tick gets the remaining time in milliseconds.
     */
    interface OnTaskCountdownListener {
        fun onTaskCompleted(taskId: Int)
        fun onCountdownStart(taskId: Int, durationInSeconds: Int)
        fun onCountdownTick(taskId: Int, remainingTime: Long)
        fun onCountdownFinish(taskId: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnTaskCountdownListener? = null
    /** 0 while no watch task is counting down. */
    private var countdownTaskId = 0
    private var timer: CountDownTimer? = null
    private var stopped = false

    /**
     * Read on every request, so a changed token applies from the next poll.
     */
    private val auth: String
        get() = "Bearer " + AppCacheManager.getInstance(context).getToken()

    private val poll = object : Runnable {
        override fun run() {
            // Checked first so that a run already queued when cancelCountdown is called ends
            // without fetching or reposting.
            if (stopped) return
            fetchTasks()
            fetchCheckIn()
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    init {
        // The first poll runs on a later pass of the main looper, not inside the constructor.
        handler.post(poll)
    }

    fun setOnTaskCountdownListener(listener: OnTaskCountdownListener?) {
        this.listener = listener
    }

    /** Lets the next poll start the next unfinished watch task. */
    fun resetCountdownState() {
        // Clears the lock only; it does not cancel a timer that is still running.
        countdownTaskId = 0
        timer = null
    }

    fun cancelCountdown() {
        stopped = true
        timer?.cancel()
        handler.removeCallbacks(poll)
    }

    private fun fetchTasks() {
        ApiClient.getApiService().getTasks(auth, roomId).enqueue(object : Callback<List<Task>> {
            override fun onResponse(call: Call<List<Task>>, response: Response<List<Task>>) {
                if (stopped || countdownTaskId != 0) return
                // Takes the first task in server order that is unfinished and has a positive
                // duration; a null, empty or fully finished list starts nothing.
                val task = response.body()?.firstOrNull { !it.finished && it.duration > 0 } ?: return
                startCountdown(task)
            }

            override fun onFailure(call: Call<List<Task>>, t: Throwable) {}
        })
    }

    private fun startCountdown(task: Task) {
        val taskId = task.id
        countdownTaskId = taskId
        listener?.onCountdownStart(taskId, task.duration)
        // A 90-second task gives a 90000 ms timer ticking each second, so ticks report about
        // 90000, 89000 and so on down toward 0.
        timer = object : CountDownTimer(task.duration * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                listener?.onCountdownTick(taskId, millisUntilFinished)
            }

            override fun onFinish() {
                listener?.onCountdownFinish(taskId)
                reportCompleted(taskId)
            }
        }.start()
    }

    /** Submits the task; the server answers with the id of the task to complete in its message. */
    private fun reportCompleted(taskId: Int) {
        val network = NetworkManager.getInstance(context)
        // A room id that is not a number is sent as 0; "1024" is sent as 1024.
        network.submitTask(taskId, "倒计时任务完成", roomId.toIntOrNull() ?: 0, object : NetworkManager.SubmitTaskCallback {
            override fun onSuccess(response: AppResponse) {
                network.completeTask(response.message?.toIntOrNull() ?: taskId, object : NetworkManager.CompleteTaskCallback {
                    override fun onSuccess() {
                        // The listener gets the counted-down task's id, even when the server named
                        // a different task to complete.
                        listener?.onTaskCompleted(taskId)
                    }

                    override fun onFailure(code: Int, message: String?) {}
                })
            }

            override fun onFailure(code: Int, message: String?) {}
        })
    }

    private fun fetchCheckIn() {
        // Check-in state lives on the audience activity, so for any other context no request is
        // made.
        val activity = context as? AudienceActivity ?: return
        ApiClient.getApiService().getCheckIn(auth, roomId).enqueue(object : Callback<ApiResponse<Map<String, Int>>> {
            override fun onResponse(call: Call<ApiResponse<Map<String, Int>>>, response: Response<ApiResponse<Map<String, Int>>>) {
                if (stopped) return
                val checkIn = response.body()?.data
                val id = checkIn?.get("id") ?: 0
                if (id > 0) {
                    activity.currentCheckInId = id
                    activity.currentCheckInMinutes = checkIn?.get("minutes") ?: 0
                    activity.hasActiveCheckInFromServer = true
                    // The button stays hidden while the check-in dialog is up, so polling does not
                    // bring it back over the dialog.
                    if (!activity.isCheckInDialogShowing) activity.btnCheckIn?.visibility = View.VISIBLE
                } else if (activity.hasActiveCheckInFromServer) {
                    // Reached when the id is 0 or the body is missing after the server earlier
                    // reported an active check-in.
                    activity.endCheckInActivity()
                }
            }

            override fun onFailure(call: Call<ApiResponse<Map<String, Int>>>, t: Throwable) {}
        })
    }

    companion object {
        private const val POLL_INTERVAL_MS = 30_000L
    }
}
