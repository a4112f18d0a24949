/*
 * Builds the one Retrofit service the app uses and exposes it through getApiService, which fails
 * until init has run. init resolves the base URL, creates an OkHttp client that adds an X-Market
 * header and 15-second connect and read timeouts, and replaces the stored service, so calling it
 * again picks up a changed system property.
 */
package com.talvatec.live.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.talvatec.live.utils.APPUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 客户端。服务端地址取自系统属性 [BASE_URL_PROPERTY]（未设置时为本机默认端口）。
 */
object ApiClient {

    const val BASE_URL_PROPERTY = "talvatec.api.base"
    private const val DEFAULT_BASE_URL = "http://localhost:8686/"

    /** 当前服务端地址，以 / 结尾。 */
    @JvmStatic
    var baseUrl: String = DEFAULT_BASE_URL
        private set

    private var service: ApiService? = null

    /** Reads the setting again and rebuilds the client, so a changed address takes effect. */
    @JvmStatic
    fun init(context: Context) {
        // Trailing slashes collapse to exactly one, so a value ending in "//" and one with no
        // slash both end in a single "/", as Retrofit requires of a base URL.
        baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/') + "/"
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // A caller-supplied X-Market header is kept as is.
                chain.proceed(
                    if (request.header("X-Market") != null) request
                    else request.newBuilder().header("X-Market", APPUtils.HEADER).build()
                )
            }
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        // Date fields such as LoginResponse.expires must match this pattern with a numeric zone
        // offset like +0800; a date in any other form fails conversion of the whole body.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Callbacks run on the main thread, where the screens handle them.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Throws IllegalStateException while service is still null.
     */
    @JvmStatic
    fun getApiService(): ApiService = service ?: error("ApiClient.init has not run")

    /**
     * Lets Kotlin callers read the service as a property; the JvmName keeps its getter from
     * clashing with getApiService on the JVM.
     */
    val apiService: ApiService
        @JvmName("apiServiceProperty") get() = getApiService()
}
