/*
 * Declares a Retrofit endpoint that fetches a list of LiveRoom for an Authorization token and a
 * numeric type, and provides one shared, lazily built instance of it. The first getInstance call
 * builds an OkHttp client whose interceptor adds an X-Market header to requests that lack one. It
 * wraps that client in Retrofit with a Gson converter and caches the generated proxy, which later
 * calls return.
 */
package com.talvatec.live.api

import com.talvatec.live.model.LiveRoom
import com.talvatec.live.utils.APPUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Retrofit 接口定义
 */
interface LiveApiService {
    
    /**
     * 获取直播房间列表
     */
    @GET("Live/My")
    fun getLiveRooms(
        @Header("Authorization") token: String,
        @Query("type") type: Int
    ): Call<List<LiveRoom>>
    
    /**
     * The private constructor means the class only holds the companion's singleton accessor.
     */
    class Factory private constructor() {
        companion object {
            /**
             * Volatile, so a thread that sees a non-null service at the unlocked first check also
             * sees the fully built proxy.
             */
            @Volatile
            private var service: LiveApiService? = null
            
            @JvmStatic
            fun getInstance(): LiveApiService {
                // Double-checked locking: the outer check skips the lock once the proxy exists,
                // and the inner check stops a thread that waited on the lock from building a
                // second client.
                if (service == null) {
                    synchronized(this) {
                        if (service == null) {
                            val client = OkHttpClient.Builder()
                                .addInterceptor(object : Interceptor {
                                    override fun intercept(chain: Interceptor.Chain): Response {
                                        val request = chain.request()
                                        // A header supplied by the caller is kept, and only
                                        // requests without one get APPUtils.HEADER, so the header
                                        // is never sent twice.
                                        val newRequest = if (request.header("X-Market") != null) {
                                            request
                                        } else {
                                            request.newBuilder()
                                                .header("X-Market", APPUtils.HEADER)
                                                .build()
                                        }
                                        return chain.proceed(newRequest)
                                    }
                                })
                                .build()
                            
                            val retrofit = Retrofit.Builder()
                                .baseUrl("https://api.example/")
                                .client(client)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                            
                            // Assigned only after the client and Retrofit are fully built, so the
                            // unlocked check never returns a half-configured service.
                            service = retrofit.create(LiveApiService::class.java)
                        }
                    }
                }
                // Non-null here because the locked block assigns it whenever it was still null.
                return service!!
            }
        }
    }
}
