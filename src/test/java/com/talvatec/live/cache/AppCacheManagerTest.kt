/*
 * Tests for AppCacheManager, which answers reads from a memory layer first and falls back to
 * SharedPreferences when the key is missing there or holds another type. Each test writes the
 * preferences file straight through prefs to set up disk values behind the memory layer, then
 * reads back through the cache. Defaults for misses, the comma-joined pending claim list, token
 * expiry, config parsing and fetchWithCache with its strategies are covered. fetchWithCache calls
 * back once per request and depends on settle() for network results.
 */
package com.talvatec.live.cache

import android.content.Context
import com.talvatec.live.AppTest
import com.talvatec.live.cache.AppCacheManager.CacheType
import com.talvatec.live.model.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppCacheManagerTest : AppTest() {

    /**
     * Opens the same preferences file the persistent layer uses, by SharedPrefCache.PREFS_NAME, so
     * a test can write or check disk values without going through memory.
     */
    private val prefs get() = app.getSharedPreferences(SharedPrefCache.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun memoryLayerWinsUntilItsTypeDoesNotMatch() {
        // The memory entry from save() is returned even though disk holds another value under the
        // same key.
        cache.save("k", "memory", CacheType.STRING)
        prefs.edit().putString("k", "disk").commit()
        assertEquals("memory", cache.get("k", CacheType.STRING, String::class.java))
        // An Int asked for a key whose memory entry is a String reads the persistent layer.
        cache.save("n", "text", CacheType.STRING)
        prefs.edit().putInt("n", 7).commit()
        assertEquals(7, cache.get("n", CacheType.INT, Int::class.javaObjectType))
    }

    @Test
    fun missesAndConversions() {
        // A missing string reads as an empty string, and a missing user ID as -999.
        assertEquals("", cache.get("none", CacheType.STRING, String::class.java))
        assertEquals(-999, cache.getUserID())
        cache.save("d", 0.1, CacheType.DOUBLE)
        // The stored value is a float; asking for DOUBLE widens it, so 0.25f reads as 0.25.
        prefs.edit().putFloat("d2", 0.25f).commit()
        assertEquals(0.25, cache.get("d2", CacheType.DOUBLE, Double::class.javaObjectType)!!, 0.0)
        // A missing double reads as 0.0, not null, so the !! holds.
        assertEquals(0.0, cache.get("missing", CacheType.DOUBLE, Double::class.javaObjectType)!!, 0.0)
        // Stored through a float: 0.1 reads back from disk as 0.1f.
        cache.clearTemporaryCache()
        assertEquals(0.1f.toDouble(), cache.get("d", CacheType.DOUBLE, Double::class.javaObjectType)!!, 0.0)
    }

    @Test
    fun nullNeverClearsAKey() {
        cache.setToken("abc")
        cache.setToken(null)
        assertEquals("abc", cache.getToken())
    }

    @Test
    fun pendingClaimList() {
        // A duplicate id and a null are ignored, so three adds give two entries.
        cache.addPendingClaimVideo("v1")
        cache.addPendingClaimVideo("v1")
        cache.addPendingClaimVideo("v2")
        cache.addPendingClaimVideo(null)
        assertEquals(listOf("v1", "v2"), cache.getPendingClaimVideos())
        // The list is kept as one comma-joined string; empty pieces, as in "a,,b,", are dropped
        // when read.
        cache.save("pendingClaimVideos", "a,,b,", CacheType.STRING)
        assertEquals(listOf("a", "b"), cache.getPendingClaimVideos())
        // Removing an id that is not in the list changes nothing.
        cache.removePendingClaimVideo("zzz")
        cache.removePendingClaimVideo("a")
        assertEquals(listOf("b"), cache.getPendingClaimVideos())
    }

    @Test
    fun clearAllCacheForgetsEveryLayer() {
        cache.setToken("abc")
        cache.setPrivacy(1)
        // clearAllCache empties both layers: the token reads empty, privacy falls back to -999 and
        // the key is gone from disk.
        cache.clearAllCache()
        assertEquals("", cache.getToken())
        assertEquals(-999, cache.getPrivacy())
        assertFalse(prefs.contains("token"))
    }

    @Test
    fun tokenExpiry() {
        cache.setToken("abc")
        // An expiry one hour ahead makes the token valid and the user logged in; one a minute past
        // makes both false.
        cache.setTokenExpire(Date(System.currentTimeMillis() + 3_600_000))
        assertTrue(cache.isTokenValid())
        assertTrue(cache.isLogin())
        cache.setTokenExpire(Date(System.currentTimeMillis() - 60_000))
        assertFalse(cache.isTokenValid())
        assertFalse(cache.isLogin())
        // A login reply without an expiry counts as expired.
        cache.setTokenExpire(null)
        assertFalse(cache.isTokenValid())
    }

    @Test
    fun badConfigJsonFallsBackToDefaults() {
        // Unparsable JSON reads as a default ApiConfig, and a later setApiConfig is seen at once
        // through the apiConfig property.
        cache.save("apiConfig", "{not json", CacheType.STRING)
        assertEquals(ApiConfig(), cache.getApiConfig())
        cache.setApiConfig(ApiConfig(hideLive = true))
        assertTrue(cache.apiConfig.hideLive)
    }

    @Test
    fun fetchWithCacheStrategies() {
        val results = ArrayList<Any>()
        // The callback records successes and errors in one list, so each assertion checks both how
        // many callbacks arrived and of which kind.
        val callback = object : AppCacheManager.NetworkCallback<ApiConfig> {
            override fun onSuccess(data: ApiConfig) { results.add(data) }
            override fun onError(e: Exception) { results.add(e) }
        }
        // CACHE_ONLY with nothing stored calls onError once and makes no request.
        cache.fetchWithCache("cfg", server.url + "api/Config", ApiConfig::class.java, CacheStrategy.CACHE_ONLY, callback)
        assertTrue(results.single() is Exception)

        results.clear()
        cache.save("cfg", ApiConfig(lastVersion = "0.0.1"), CacheType.JSON_OBJECT)
        cache.fetchWithCache("cfg", server.url + "api/Config", ApiConfig::class.java, CacheStrategy.CACHE_FIRST, callback)
        settle()
        // One callback, from the cache; the refresh updated the cache silently.
        assertEquals("0.0.1", (results.single() as ApiConfig).lastVersion)
        assertEquals("1.0.0", cache.get("cfg", CacheType.JSON_OBJECT, ApiConfig::class.java)!!.lastVersion)

        // Later fetches share the first one's request queue: they start no threads of their own.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is com.android.volley.NetworkDispatcher && it.isAlive }
        // The dispatcher threads are counted before the NETWORK_ONLY fetch so the count after it
        // can be compared.
        val threads = dispatchers()
        cache.fetchWithCache("cfg", server.url + "api/Config", ApiConfig::class.java, CacheStrategy.NETWORK_ONLY, callback)
        settle()
        assertEquals("1.0.0", (results.last() as ApiConfig).lastVersion)
        assertEquals(threads, dispatchers())
    }
}
