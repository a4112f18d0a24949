/*
 * Wraps the live-room endpoints in small callback interfaces so screens need not handle Retrofit
 * types. Each method builds the Authorization header from the cached token at call time, enqueues
 * the call and maps the outcome: most go through appCallback, which treats body code 0 as success;
 * completeRedPacket applies the same rule to its ApiResponse body, and getQuestionnaireById needs
 * only HTTP success and a body. One instance is shared, created lazily from the application
 * context.
 */
package com.talvatec.live.network

import android.content.Context
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.model.AppResponse
import com.talvatec.live.model.Questionnaire
import com.talvatec.live.model.RedPacket
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播相关接口的回调封装。回调均在主线程执行（Retrofit 在主线程分发）。
 */
class NetworkManager private constructor(context: Context) {

    /**
     * Built from the context getInstance passes, which is always the application context.
     */
    private val cache = AppCacheManager.getInstance(context)

    /**
     * Read again on every call, so a token saved after login is used without rebuilding the
     * manager.
     */
    private val auth: String
        get() = "Bearer " + cache.getToken()

    interface LiveAppointmentCallback {
        fun onSuccess()
        fun onFailure(code: Int, message: String?)
    }

    interface CompleteRedPacketCallback {
        fun onSuccess()
        fun onFailure(code: Int, message: String?)
    }

    interface CompleteTaskCallback {
        fun onSuccess()
        fun onFailure(code: Int, message: String?)
    }

    interface SubmitTaskCallback {
        fun onSuccess(response: AppResponse)
        fun onFailure(code: Int, message: String?)
    }

    interface QuestionnaireCallback {
        fun onSuccess(questionnaire: Questionnaire)
        fun onFailure(error: String)
    }

    interface SubmitQuestionnaireCallback {
        fun onSuccess()
        fun onFailure(errorCode: Int, errorMsg: String?)
    }

    fun appointmentLive(roomId: String, callback: LiveAppointmentCallback) =
        ApiClient.getApiService().appointLive(auth, roomId)
            .enqueue(appCallback({ callback.onSuccess() }, callback::onFailure))

    fun completeRedPacket(id: Int, callback: CompleteRedPacketCallback) =
        ApiClient.getApiService().completeRedPacket(auth, id).enqueue(object : Callback<ApiResponse<RedPacket>> {
            override fun onResponse(call: Call<ApiResponse<RedPacket>>, response: Response<ApiResponse<RedPacket>>) {
                val body = response.body()
                // A reply whose body code is nonzero fails with that code; with no body, the HTTP
                // status and its message are reported instead, for example 500.
                if (body != null && body.code == 0) callback.onSuccess()
                else callback.onFailure(body?.code ?: response.code(), body?.message ?: response.message())
            }

            // Network errors and conversion failures both report -1 with the throwable's message,
            // which may be null.
            override fun onFailure(call: Call<ApiResponse<RedPacket>>, t: Throwable) = callback.onFailure(-1, t.message)
        })

    fun completeTask(id: Int, callback: CompleteTaskCallback) =
        ApiClient.getApiService().completeTask(auth, id)
            .enqueue(appCallback({ callback.onSuccess() }, callback::onFailure))

    /**
     * Only this wrapper passes the parsed AppResponse on to onSuccess; the others drop it.
     */
    fun submitTask(taskId: Int, note: String, liveId: Int, callback: SubmitTaskCallback) =
        ApiClient.getApiService().submitTask(auth, taskId, note, liveId)
            .enqueue(appCallback(callback::onSuccess, callback::onFailure))

    fun getQuestionnaireById(id: Int, callback: QuestionnaireCallback) =
        ApiClient.getApiService().getQuestionnaire(auth, id).enqueue(object : Callback<Questionnaire> {
            override fun onResponse(call: Call<Questionnaire>, response: Response<Questionnaire>) {
                val body = response.body()
                // The body has no code field to check here, so any 2xx reply with a parsed
                // questionnaire counts as success.
                if (response.isSuccessful && body != null) callback.onSuccess(body)
                else callback.onFailure("服务器响应异常(${response.code()})")
            }

            override fun onFailure(call: Call<Questionnaire>, t: Throwable) = callback.onFailure(t.message ?: "网络错误")
        })

    fun submitQuestionnaire(id: Int, answersJson: String, callback: SubmitQuestionnaireCallback) =
        ApiClient.getApiService().submitQuestionnaire(auth, id, answersJson)
            .enqueue(appCallback({ callback.onSuccess() }, callback::onFailure))

    /** Code 0 in the body is success; anything else, an HTTP error or no network is a failure (-1). */
    private fun appCallback(onSuccess: (AppResponse) -> Unit, onFailure: (Int, String?) -> Unit) =
        object : Callback<AppResponse> {
            override fun onResponse(call: Call<AppResponse>, response: Response<AppResponse>) {
                val body = response.body()
                // A body of code 3 and message "expired" calls onFailure(3, "expired"); a 404 with
                // no body calls onFailure(404, reason phrase).
                if (body != null && body.code == 0) onSuccess(body)
                else onFailure(body?.code ?: response.code(), body?.message ?: response.message())
            }

            override fun onFailure(call: Call<AppResponse>, t: Throwable) = onFailure(-1, t.message)
        }

    companion object {
        @Volatile
        private var instance: NetworkManager? = null

        @JvmStatic
        fun getInstance(context: Context): NetworkManager =
            instance ?: synchronized(this) {
                instance ?: NetworkManager(context.applicationContext).also { instance = it }
            }
    }
}
