/*
 * Fetches the IM login signature from the server using the cached Bearer token and reports it
 * through a two-method callback. One instance per process holds the cache manager, taken from the
 * application context. Each getUserSig call makes a new request, and its answer arrives
 * asynchronously through Retrofit.
 */
package com.talvatec.live.utils

import android.content.Context
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 从服务端获取直播 IM 登录所需的 UserSig。
 */
class UserSigManager private constructor(context: Context) {

    /**
     * Taken once when the manager is built, but the token itself is read on each request, so a
     * newer login is used.
     */
    private val cache = AppCacheManager.getInstance(context)

    interface UserSigCallback {
        // userSig can be null even on success, when the server returns code 0 with no data.
        fun onSuccess(userSig: String?)
        fun onError(error: String)
    }

    fun getUserSig(type: Int, callback: UserSigCallback) {
        ApiClient.getApiService().getUserSig("Bearer " + cache.getToken(), type)
            .enqueue(object : Callback<ApiResponse<String>> {
                override fun onResponse(call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>) {
                    val body = response.body()
                    // Only a non-null body with code 0 counts as success. An HTTP error with no
                    // body reports a default message ending in the status, such as (401).
                    if (body != null && body.code == 0) callback.onSuccess(body.data)
                    else callback.onError(body?.message ?: "获取UserSig失败(${response.code()})")
                }

                // Transport failures such as no connection or a timeout land here. A null
                // exception message is shown as the text null.
                override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) =
                    callback.onError("网络错误: ${t.message}")
            })
    }

    companion object {
        @Volatile
        private var instance: UserSigManager? = null

        fun getInstance(context: Context): UserSigManager =
            instance ?: synchronized(this) {
                // The application context keeps the singleton from holding on to an Activity.
                instance ?: UserSigManager(context.applicationContext).also { instance = it }
            }
    }
}
