package com.talvatec.live.cache

import android.content.Context
import com.google.gson.Gson

/**
 * SharedPreferences 持久层：基础类型直接保存，对象以 JSON 保存并带过期时间。
 */
class SharedPrefCache(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun saveFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()

    fun saveBool(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /** The object is kept as JSON, with its expiry time under a second key. */
    fun saveObject(key: String, value: Any?, expireMs: Int) {
        prefs.edit()
            .putString(key, gson.toJson(value))
            .putLong(key + EXPIRE_SUFFIX, System.currentTimeMillis() + expireMs)
            .apply()
    }

    // A value stored under another type reads as the default instead of throwing.
    fun getString(key: String, default: String?): String? = runCatching { prefs.getString(key, default) }.getOrDefault(default)

    fun getInt(key: String, default: Int): Int = runCatching { prefs.getInt(key, default) }.getOrDefault(default)

    fun getFloat(key: String, default: Float): Float = runCatching { prefs.getFloat(key, default) }.getOrDefault(default)

    fun getBool(key: String, default: Boolean): Boolean = runCatching { prefs.getBoolean(key, default) }.getOrDefault(default)

    /** Null once the object has expired; the expired entry is removed. */
    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = getString(key, null) ?: return null
        if (prefs.getLong(key + EXPIRE_SUFFIX, Long.MAX_VALUE) <= System.currentTimeMillis()) {
            prefs.edit().remove(key).remove(key + EXPIRE_SUFFIX).apply()
            return null
        }
        return runCatching { gson.fromJson(json, clazz) }.getOrNull()
    }

    fun clear() = prefs.edit().clear().apply()

    companion object {
        const val PREFS_NAME = "app_cache"
        private const val EXPIRE_SUFFIX = "__expire_at"
    }
}
