/*
 * Keeps the app's session and settings data (token, user profile, lists, flags, config) behind
 * typed getters and setters that all go through save and get. save writes each value to an
 * in-memory layer and to a persistent layer: the key-value store for primitives and JSON text, and
 * files for bitmaps and byte arrays. get reads memory first, falls back to the persistent layer
 * and copies hits back into memory. Lists and objects are stored as Gson JSON strings and decoded
 * on every read. The fetch methods request data asynchronously and store results through the same
 * setters, and getInstance shares one instance per process.
 */
package com.talvatec.live.cache

import android.content.Context
import android.graphics.Bitmap
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.talvatec.live.model.ApiConfig
import com.talvatec.live.model.NewsItem
import com.talvatec.live.model.StringStringKeyValuePair
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.model.UserInfo
import com.talvatec.live.network.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so callers go through getInstance and all share the three cache
 * layers below.
 */
class AppCacheManager private constructor(private val context: Context) {

    /**
     * The in-memory layer that get consults first; both save and get's fallbacks write into it,
     * and both clear methods empty it.
     */
    private val memoryCache = MemoryCacheManager<Any>(50)
    /**
     * The persistent key-value layer for strings, ints, floats, booleans and JSON objects; only
     * clearAllCache empties it, so its values survive clearTemporaryCache.
     */
    private val sharedPrefCache = SharedPrefCache(context)
    /**
     * The persistent layer for BITMAP and FILE values; both clear methods empty it.
     */
    private val fileCache = FileCacheManager(context, "file_cache")
    // One queue for all of fetchFromNetwork's requests; each queue starts its own threads.
    private val requestQueue by lazy { Volley.newRequestQueue(context) }

    // Property forms of the accessors below, for the callers that read them as properties.
    val token: String
        @JvmName("tokenProperty") get() = getToken()
    var user: UserInfo
        @JvmName("userProperty") get() = getUser()
        @JvmName("userProperty") set(value) = setUser(value)
    var privacy: Int?
        @JvmName("privacyProperty") get() = getPrivacy()
        @JvmName("privacyProperty") set(value) = setPrivacy(value)
    val apiConfig: ApiConfig
        @JvmName("apiConfigProperty") get() = getApiConfig()
    var flagHM: Boolean
        @JvmName("flagHMProperty") get() = getFlagHM()
        @JvmName("flagHMProperty") set(value) = setFlagHM(value)
    val userID: Int?
        @JvmName("userIDProperty") get() = getUserID()
    var pendingCandidateVideoId: String
        @JvmName("pendingCandidateVideoIdProperty") get() = getPendingCandidateVideoId()
        @JvmName("pendingCandidateVideoIdProperty") set(value) = setPendingCandidateVideoId(value)

    /**
     * A null value stores nothing, because save's STRING branch accepts only a String, so the
     * previous token stays; an empty string does overwrite it.
     */
    fun setToken(value: String?) = save("token", value, CacheType.STRING)
    /**
     * A missing key already yields "" from get's STRING branch, so callers get an empty string
     * rather than null.
     */
    fun getToken() = get("token", CacheType.STRING, String::class.java) ?: ""

    /**
     * Both checks are needed: a stored token whose expiry has passed, or was never set, does not
     * count as logged in.
     */
    fun isLogin(): Boolean {
        return getToken().isNotEmpty() && isTokenValid()
    }

    fun isTokenValid(): Boolean {
        // The stored expiry must lie ahead. With none stored getTokenExpire gives now, which
        // counts as expired.
        return getTokenExpire().after(Date())
    }

    /**
     * Gson writes a null user as the text "null", which getUser decodes back to null and replaces
     * with a new UserInfo.
     */
    fun setUser(value: UserInfo?) {
        val json = Gson().toJson(value)
        save("userInfo", json, CacheType.STRING)
    }

    /**
     * The empty check covers the unset case, since get returns "" for a missing string key. A
     * stored value is decoded on every call, so each call returns a new UserInfo object.
     */
    fun getUser(): UserInfo {
        val json = get("userInfo", CacheType.STRING, String::class.java) ?: ""
        if (json.isEmpty()) return UserInfo()
        return Gson().fromJson<UserInfo>(json, object : TypeToken<UserInfo>() {}.type) ?: UserInfo()
    }


    fun setExchangeID(value: String?) = save("exchangeID", value, CacheType.STRING)
    fun getExchangeID(): String {
        return get("exchangeID", CacheType.STRING, String::class.java) ?: ""
    }

    fun setMobile(value: String?) = save("mobile", value, CacheType.STRING)
    fun getMobile(): String {
        return get("mobile", CacheType.STRING, String::class.java) ?: ""
    }
    /**
     * Stores the list as one JSON array string; a null list becomes the text "null", which
     * getCheckins reads back as an empty list.
     */
    fun setCheckins(value: List<String>?) =
        save("checkins", Gson().toJson(value), CacheType.STRING)

    /**
     * Always returns a list: missing, empty and "null" values all end in an empty ArrayList.
     */
    fun getCheckins(): List<String> {
        val json = get("checkins", CacheType.STRING, String::class.java) ?: ""
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson<List<String>>(
            json,
            object : TypeToken<List<String>>() {}.type
        ) ?: ArrayList()
    }

    /**
     * fetchHots calls this after each successful request, replacing the whole list.
     */
    fun setHots(value: List<StringStringKeyValuePair>?) =
        save("listHots", Gson().toJson(value), CacheType.STRING)

    /**
     * The anonymous TypeToken subclass keeps the element type, which a plain class literal would
     * erase, so Gson builds StringStringKeyValuePair objects instead of maps.
     */
    fun getHots(): List<StringStringKeyValuePair> {
        val json = get("listHots", CacheType.STRING, String::class.java) ?: ""
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson<List<StringStringKeyValuePair>>(
            json,
            object : TypeToken<List<StringStringKeyValuePair>>() {}.type
        ) ?: ArrayList()
    }

    fun setNews(value: List<NewsItem>?) =
        save("listNews", Gson().toJson(value), CacheType.STRING)

    fun getNews(): List<NewsItem> {
        val json = get("listNews", CacheType.STRING, String::class.java) ?: ""
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson<List<NewsItem>>(
            json,
            object : TypeToken<List<NewsItem>>() {}.type
        ) ?: ArrayList()
    }

    /**
     * Stores epoch milliseconds as decimal text. A null date produces the text "null", which
     * getTokenExpire cannot parse, so the token then reads as expired.
     */
    fun setTokenExpire(value: Date?) =
        save("tokenExpire", value?.time.toString(), CacheType.STRING)

    fun getTokenExpire(): Date {
        val s = get("tokenExpire", CacheType.STRING, String::class.java) ?: ""
        // setTokenExpire stores the instant in epoch milliseconds. If no value is stored, or one
        // that can't be read, the current time is returned.
        val ms = s.toLongOrNull() ?: return Date()
        return Date(ms)
    }

    /**
     * Only the day is kept, formatted in the device's default time zone and locale, so any two
     * times on the same local day save the same text.
     */
    fun setLastCheckinDate(value: Date) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val formattedDate = format.format(value)
        save("lastCheckinDate", formattedDate, CacheType.STRING)
    }

    /**
     * Stores the text as given, without a format check; a null leaves the old value in place.
     */
    fun setLastCheckinDate(value: String?) =
        save("lastCheckinDate", value, CacheType.STRING)

    fun getLastCheckinDate(): String =
        get("lastCheckinDate", CacheType.STRING, String::class.java) ?: ""

    fun setApiConfig(value: ApiConfig?) =
        save("apiConfig", Gson().toJson(value), CacheType.STRING)

    /**
     * Unlike the list getters, this one catches any decode error and falls back to a default
     * ApiConfig, so damaged stored JSON gives the default instead of an exception.
     */
    fun getApiConfig(): ApiConfig {
        val json = get("apiConfig", CacheType.STRING, String::class.java) ?: ""
        if (json.isEmpty()) return ApiConfig()
        return try {
            Gson().fromJson<ApiConfig>(
                json,
                object : TypeToken<ApiConfig>() {}.type
            ) ?: ApiConfig()
        } catch (_: Throwable) {
            ApiConfig()
        }
    }

    fun setTodayVideos(value: List<TodayVideo>?) =
        save("todayVideos", Gson().toJson(value), CacheType.STRING)

    fun getTodayVideos(): List<TodayVideo> {
        val json = get("todayVideos", CacheType.STRING, String::class.java) ?: ""
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson<List<TodayVideo>>(
            json,
            object : TypeToken<List<TodayVideo>>() {}.type
        ) ?: ArrayList()
    }

    /**
     * Null is turned into an empty string so that something is written; save would skip a null and
     * keep the old ID.
     */
    fun setPendingCandidateVideoId(value: String?) =
        save("pendingCandidateVideoId", value ?: "", CacheType.STRING)

    fun getPendingCandidateVideoId(): String =
        get("pendingCandidateVideoId", CacheType.STRING, String::class.java) ?: ""

    /**
     * Keeps the set as comma-joined text and adds an ID only if it is absent. With "a,b" stored,
     * adding "c" saves "a,b,c", and adding "a" saves "a,b" unchanged. IDs must not contain commas,
     * or they read back as two entries.
     */
    fun addPendingClaimVideo(videoId: String?) {
        if (videoId.isNullOrEmpty()) return
        val current = getPendingClaimVideos().toMutableList()
        if (!current.contains(videoId)) {
            current.add(videoId)
        }
        save("pendingClaimVideos", current.joinToString(","), CacheType.STRING)
    }

    /**
     * Writes only when the ID was present; List.remove drops the first match, and
     * addPendingClaimVideo never adds a duplicate.
     */
    fun removePendingClaimVideo(videoId: String?) {
        if (videoId.isNullOrEmpty()) return
        val current = getPendingClaimVideos().toMutableList()
        if (current.remove(videoId)) {
            save("pendingClaimVideos", current.joinToString(","), CacheType.STRING)
        }
    }

    /**
     * Empty pieces are skipped, so a stray comma gives no blank IDs: "a,,b" reads back as [a, b].
     */
    fun getPendingClaimVideos(): List<String> {
        val listStr = get("pendingClaimVideos", CacheType.STRING, String::class.java) ?: ""
        if (listStr.isEmpty()) return ArrayList()
        val list = ArrayList<String>()
        listStr.split(",").forEach {
            if (it.isNotEmpty()) list.add(it)
        }
        return list
    }

    /**
     * Writes an empty string instead of removing the key; getPendingClaimVideos reads that as an
     * empty list.
     */
    fun clearPendingClaimVideos() {
        save("pendingClaimVideos", "", CacheType.STRING)
    }

    fun setFlagHM(value: Boolean?) =
        save("FlagHM", value, CacheType.BOOL)

    /**
     * javaObjectType is the boxed java.lang.Boolean class, which get's isInstance check can match
     * against a cached value; a primitive class never matches a boxed object.
     */
    fun getFlagHM() =
        get("FlagHM", CacheType.BOOL, Boolean::class.javaObjectType) ?: false

    fun setPrivacy(value: Int?) =
        save("PrivacyAuthorization", value, CacheType.INT)

    /**
     * This goes through get's INT branch, which caches and returns whatever getInt gives back,
     * including its -999 fallback, so an unset key can come back as -999 rather than null.
     */
    fun getPrivacy() =
        get("PrivacyAuthorization", CacheType.INT, Int::class.javaObjectType)

    fun setUserID(value: Int?) =
        save("userID2", value, CacheType.INT)

    fun getUserID() =
        get("userID2", CacheType.INT, Int::class.javaObjectType)

    fun setJDUri(value: String?) =
        save("jdUri", value, CacheType.STRING)

    fun getJDUri() =
        get("jdUri", CacheType.STRING, String::class.java) ?: ""

    /**
     * fetchJDUrl reports through these. Request results arrive on OkHttp's background callback
     * thread, while the empty-base-URL error is reported at once on the caller's thread.
     */
    interface FetchJDUrlCallback {
        fun onSuccess(url: String)
        fun onError(message: String)
    }

    /**
     * Reads jdBaseUrl and exchangeID from the stored user, so it has data only after setUser or
     * fetchUser has stored one.
     */
    fun fetchJDUrl(callback: FetchJDUrlCallback?) {
        val user = getUser()
        
        // Validate jdBaseUrl
        if (user.jdBaseUrl.isEmpty()) {
            callback?.onError("jdBaseUrl empty")
            return
        }

        val baseUrl = user.jdBaseUrl
        val apiPath = "/api/JDCoustomer/JD/GetLoginUri"
        val jdKeyValue = "YOUR_JD_KEY"
        // Using the current milliseconds as _t makes each URL distinct, so a response cached for
        // an earlier URL does not match.
        val timestamp = System.currentTimeMillis()
        val fullUrl = "$baseUrl$apiPath?key=$jdKeyValue&userId=${user.exchangeID}&_t=$timestamp"

        // A new client is built for every call, with no response cache and 15-second connect, read
        // and write limits; the interceptor passes each request through unchanged.
        val okHttpClient = OkHttpClient.Builder()
            .cache(null)  // 禁用缓存
            .addInterceptor { chain -> chain.proceed(chain.request()) }
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(fullUrl)
            .header("Cache-Control", "no-cache")  // 禁用缓存
            .get()
            .build()

        // OkHttp calls exactly one of these two methods for each enqueued request.
        okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                callback?.onError(e.message ?: "request failed")
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // A non-2xx status or an empty body counts as failure. On success the text is
                // stored through setJDUri before the callback runs, so getJDUri already returns it
                // inside onSuccess.
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful || body.isEmpty()) {
                    callback?.onError("request failed")
                    return
                }
                setJDUri(body)
                callback?.onSuccess(body)
            }
        })
    }

    companion object {
        @Volatile
        private var instance: AppCacheManager? = null

        /**
         * 获取单例实例（线程安全）
         *
         * @param context Activity或Application上下文
         */
        @JvmStatic
        fun getInstance(context: Context): AppCacheManager {
            // Double-checked locking: the first read skips the lock once the instance exists. The
            // second read, inside synchronized, stops two threads that both saw null from building
            // two instances.
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the shared instance does not hold an
                // Activity alive; contexts passed on later calls are ignored.
                instance ?: AppCacheManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Only a successful response with a body replaces the stored hots. An error status, an empty
     * body or a failure leaves the old list and reports nothing.
     */
    fun fetchHots() {
        ApiClient.getApiService().getPrimaryTypes("Bearer " + getToken())
            .enqueue(object : Callback<List<StringStringKeyValuePair>> {
                override fun onResponse(
                    call: Call<List<StringStringKeyValuePair>>,
                    response: Response<List<StringStringKeyValuePair>>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        setHots(response.body()!!)
                    }
                }

                override fun onFailure(call: Call<List<StringStringKeyValuePair>>, t: Throwable) {
                }
            })
    }

    @JvmOverloads
    fun fetchUser(jd: Int, onComplete: (() -> Unit)? = null) {
        val call = ApiClient.getApiService().getUserInfo("Bearer " + getToken())
        call.enqueue(object : Callback<UserInfo> {
            override fun onResponse(call: Call<UserInfo>, response: Response<UserInfo>) {
                if (response.isSuccessful && response.body() != null) {
                    val user = response.body()!!
                    setUser(user)
                    // When jd is 1, fetchJDUrl runs after setUser, so it reads the freshly saved
                    // jdBaseUrl. Its result is not awaited before onComplete.
                    if (jd == 1) {
                        fetchJDUrl(null)
                    }
                }
                onComplete?.invoke()
            }

            override fun onFailure(call: Call<UserInfo>, t: Throwable) {
                // Even on failure, call the completion callback
                onComplete?.invoke()
            }
        })
    }

    /**
     * As a fun interface it accepts a Kotlin lambda.
     */
    fun interface ApiConfigFetchCallback {
        fun onResult(config: ApiConfig)
    }

    @JvmOverloads
    fun fetchApiConfig(ver: String, callback: ApiConfigFetchCallback? = null) {
        // An empty version asks for the app's own, 1.0.1.
        val call = ApiClient.getApiService().getApiConfig("bearer " + getToken(), ver.ifEmpty { "1.0.1" })
        call.enqueue(object : Callback<ApiConfig> {
            override fun onResponse(call: Call<ApiConfig>, response: Response<ApiConfig>) {
                if (response.isSuccessful && response.body() != null) {
                    val config = response.body()!!
                    setApiConfig(config)
                    callback?.onResult(config)
                } else {
                    callback?.onResult(getApiConfig())
                }
            }

            override fun onFailure(call: Call<ApiConfig>, t: Throwable) {
                callback?.onResult(getApiConfig())
            }
        })
    }

    /**
     * 支持的数据类型
     */
    enum class CacheType {
        /**
         * Each constant selects a branch in save and get. DOUBLE is persisted as a float, and get
         * returns FILE values only while they are still in memory.
         */
        STRING,
        INT,
        BOOL,
        DOUBLE,
        JSON_OBJECT, // 自定义类型
        BITMAP,
        FILE
    }

    /**
     * 保存任意类型数据（自动分发至对应缓存层）
     *
     * @param key   缓存键
     * @param value 缓存值
     * @param type  数据类型
     */
    fun <T> save(key: String, value: T?, type: CacheType) {
        // Each typed branch checks the runtime type first and does nothing on a mismatch, null
        // included. Every write goes to memory with 1000 * 60 * 60 * 24, which is 86,400,000 ms or
        // one day, and then to the persistent layer.
        when (type) {
            CacheType.STRING -> {
                if (value is String) {
                    memoryCache.put(key, value, 1000 * 60 * 60 * 24)
                    sharedPrefCache.saveString(key, value)
                }
            }

            CacheType.INT -> {
                if (value is Int) {
                    memoryCache.put(key, value, 1000 * 60 * 60 * 24)
                    sharedPrefCache.saveInt(key, value)
                }
            }

            CacheType.DOUBLE -> {
                if (value is Double) {
                    memoryCache.put(key, value, 1000 * 60 * 60 * 24)
                    sharedPrefCache.saveFloat(key, value.toFloat()) // SharedPref不支持double，转float
                }
            }

            CacheType.BOOL -> {
                if (value is Boolean) {
                    memoryCache.put(key, value, 1000 * 60 * 60 * 24)
                    sharedPrefCache.saveBool(key, value)
                }
            }

            CacheType.JSON_OBJECT -> {
                // Unlike the other branches, this one has no type check; a null value fails the
                // cast to Any and throws.
                memoryCache.put(key, value as Any, 1000 * 60 * 60 * 24)
                sharedPrefCache.saveObject(
                    key,
                    value,
                    1000 * 60 * 60 * 24
                ) // 默认24小时过期
            }

            CacheType.BITMAP -> {
                if (value is Bitmap) {
                    memoryCache.put(key, value, 1000 * 60 * 60 * 24)
                    fileCache.saveBitmap(key, value, 80)
                }
            }

            CacheType.FILE -> {
                if (value is ByteArray) {
                    memoryCache.put(key, value, 1000 * 60 * 60 * 24)
                    fileCache.saveFile(key, value)
                }
            }
        }
    }

    /**
     * 读取任意类型数据（优先从内存读取，其次SP/文件）
     *
     * @param key         缓存键
     * @param type        数据类型
     * @param clazz       目标类型的Class对象
     * @return T          泛型数据
     */
    fun <T> get(key: String, type: CacheType, clazz: Class<T>): T? {
        // 优先从内存缓存读取
        val memoryData = memoryCache.get(key)
        // isInstance guards against a key cached under another type, and a mismatch falls through
        // to the persistent layer. A DOUBLE read caches a Float, for example, which a later Double
        // lookup does not match, so that lookup reads the stored value again.
        if (memoryData != null && clazz.isInstance(memoryData)) {
            return clazz.cast(memoryData)
        }

        return when (type) {
            CacheType.STRING -> {
                val value = sharedPrefCache.getString(key, null)
                if (value != null) {
                    // Hits are copied back into memory so the next read skips the persistent
                    // layer. A miss yields "" and is not cached.
                    memoryCache.put(key, value, 0) // 同步到内存
                    clazz.cast(value)
                } else {
                    clazz.cast("")
                }
            }

            CacheType.INT -> {
                // Whatever getInt returns, its -999 fallback included, is cached and returned. The
                // unchecked cast is used because clazz.cast fails for the primitive int class,
                // which cannot cast a boxed Integer.
                val value = sharedPrefCache.getInt(key, -999)
                memoryCache.put(key, value, 0)
                if (clazz == Int::class.javaObjectType || clazz == Int::class.javaPrimitiveType) {
                    value as T?
                } else {
                    clazz.cast(value)
                }
            }

            CacheType.DOUBLE -> {
                // -999.0f marks a missing value: a Double request then gets 0.0 and nothing is
                // cached. A stored float is cached as a Float but returned to Double callers
                // widened, so 1.5f becomes 1.5.
                val value = sharedPrefCache.getFloat(key, -999.0f)
                if (value != -999.0f) {
                    memoryCache.put(key, value, 0)
                    if (clazz == Double::class.javaObjectType || clazz == Double::class.javaPrimitiveType) {
                        value.toDouble() as T?
                    } else {
                        clazz.cast(value)
                    }
                } else {
                    if (clazz == Double::class.javaObjectType || clazz == Double::class.javaPrimitiveType) {
                        0.0 as T
                    } else {
                        clazz.cast(value)
                    }
                }
            }

            CacheType.BOOL -> {
                // A missing key comes back as the false default and is cached like a stored value,
                // so false and unset cannot be told apart here.
                val value = sharedPrefCache.getBool(key, false)
                if (value != null) {
                    memoryCache.put(key, value, 0)
                    if (clazz == Boolean::class.javaObjectType || clazz == Boolean::class.javaPrimitiveType) {
                        value as T?
                    } else {
                        clazz.cast(value)
                    }
                } else {
                    if (clazz == Boolean::class.javaObjectType || clazz == Boolean::class.javaPrimitiveType) {
                        false as T
                    } else {
                        clazz.cast(value)
                    }
                }
            }

            CacheType.JSON_OBJECT -> {
                // 检查是否存在
                sharedPrefCache.getString(key, null) ?: return null
                val obj = sharedPrefCache.getObject(key, clazz)
                if (obj != null) {
                    memoryCache.put(key, obj, 0)
                    clazz.cast(obj)
                } else {
                    null
                }
            }

            CacheType.BITMAP -> {
                // Bitmaps come from the file layer and are kept in memory; a missing file gives
                // null.
                val value = fileCache.getBitmap(key)
                if (value != null) {
                    memoryCache.put(key, value, 0)
                    clazz.cast(value)
                } else {
                    null
                }
            }

            CacheType.FILE -> {
                null // 文件读取需单独方法，此处返回null
            }
        }
    }

    /**
     * Silent mode, used for CACHE_FIRST's background refresh, suppresses both callbacks but still
     * saves a successful result, so a caller already served from the cache is not called twice.
     */
    private fun <T> fetchFromNetwork(
        key: String,
        url: String,
        clazz: Class<T>,
        networkCallback: NetworkCallback<T>,
        isSilent: Boolean
    ) {
        // This StringRequest constructor sends a GET, and Volley delivers both listeners on the
        // main thread.
        val stringRequest = StringRequest(
            url,
            com.android.volley.Response.Listener<String> { response ->
                try {
                    // JSON反序列化
                    val data = Gson().fromJson(response, clazz)
                    // The decoded value reaches the callback before it is cached. An exception
                    // thrown by the callback or by save is caught below and reported through
                    // onError.
                    if (!isSilent) {
                        networkCallback.onSuccess(data)
                    }
                    // 更新缓存
                    this.save(key, data, CacheType.JSON_OBJECT)
                } catch (e: Exception) {
                    if (!isSilent) {
                        networkCallback.onError(e)
                    }
                }
            },
            com.android.volley.Response.ErrorListener { error ->
                if (!isSilent) {
                    networkCallback.onError(error)
                }
            }
        )

        // 发起网络请求（使用Volley）
        requestQueue.add(stringRequest)
    }

    /**
     * 通用数据获取方法（支持多种缓存策略）
     *
     * @param key         缓存键
     * @param url         网络请求地址
     * @param clazz       目标数据类型Class
     * @param strategy    缓存策略
     * @param networkCallback 网络回调
     */
    fun <T> fetchWithCache(
        key: String,
        url: String,
        clazz: Class<T>,
        strategy: CacheStrategy,
        networkCallback: NetworkCallback<T>
    ) {
        // 1. 首先尝试从缓存读取数据
        val cachedData = this.get(key, CacheType.JSON_OBJECT, clazz)

        // The cache is read for every strategy, though only CACHE_FIRST and CACHE_ONLY use it. The
        // three network strategies behave alike here, and each saves a successful result to the
        // cache, NETWORK_ONLY included.
        when (strategy) {
            CacheStrategy.CACHE_FIRST -> {
                // With cached data, the callback fires synchronously on the caller's thread before
                // any network work, and the refresh only updates the cache.
                if (cachedData != null) {
                    // 优先使用缓存
                    networkCallback.onSuccess(cachedData)
                    // 异步更新缓存（静默刷新）
                    fetchFromNetwork(key, url, clazz, networkCallback, true)
                } else {
                    // 缓存无数据，发起网络请求
                    fetchFromNetwork(key, url, clazz, networkCallback, false)
                }
            }

            CacheStrategy.NETWORK_FIRST -> {
                // 网络优先，失败后不使用缓存
                fetchFromNetwork(key, url, clazz, networkCallback, false)
            }

            CacheStrategy.CACHE_ONLY -> {
                // 仅返回缓存数据，无缓存则报错
                if (cachedData != null) {
                    networkCallback.onSuccess(cachedData)
                } else {
                    networkCallback.onError(Exception("No cache available"))
                }
            }

            CacheStrategy.REFRESH_CACHE -> {
                // 强制刷新缓存：网络优先，成功后更新缓存
                fetchFromNetwork(key, url, clazz, networkCallback, false)
            }

            CacheStrategy.NETWORK_ONLY -> {
                // 仅网络：直接发起请求，不使用缓存
                fetchFromNetwork(key, url, clazz, networkCallback, false)
            }
        }
    }

    /**
     * 网络请求回调接口
     *
     * @param T 返回数据类型
     */
    interface NetworkCallback<T> {
        /**
         * 请求成功回调
         * @param data 返回的数据实体
         */
        fun onSuccess(data: T)

        /**
         * 请求失败回调
         * @param e 异常信息
         */
        fun onError(e: Exception)
    }

    /**
     * 获取缓存大小信息
     */
    fun getCacheSizeInfo(): String {
        // Both sizes are divided by 1,048,576 (1024 × 1024) and shown with two decimals, so
        // 1,572,864 becomes 1.50MB. The default locale may render the decimal point as a comma.
        val memorySize: Long = memoryCache.currentSize
        val fileSize: Long = fileCache.cacheSize
        return String.format(
            Locale.getDefault(),
            "内存缓存: %.2fMB, 文件缓存: %.2fMB",
            memorySize / (1024.0 * 1024.0),
            fileSize / (1024.0 * 1024.0)
        )
    }

    /**
     * 清除内存与文件缓存（登录状态与设置保存在 SharedPreferences 中，保留）
     */
    fun clearTemporaryCache() {
        // The key-value store keeps its values, so later gets refill memory from it and the login
        // state survives.
        memoryCache.clear()
        fileCache.clear()
    }

    /**
     * 清除所有缓存
     */
    fun clearAllCache() {
        // Afterwards the token, the user and every setting are gone from all layers, so isLogin
        // returns false and the getters return their empty defaults.
        memoryCache.clear()
        sharedPrefCache.clear()
        fileCache.clear()
    }
}
