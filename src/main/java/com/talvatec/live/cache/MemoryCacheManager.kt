/*
 * Keeps up to maxEntries values in an access-ordered map, evicting the least recently used one
 * whenever an insert pushes the size past the limit. Expiry is checked lazily: only get removes an
 * expired entry, at the moment it finds one. Every public member is synchronized on the instance.
 */
package com.talvatec.live.cache

import android.graphics.Bitmap

/**
 * 内存缓存：按访问顺序淘汰，条目可带有效期（毫秒，0 表示不过期）。
 */
class MemoryCacheManager<T : Any>(private val maxEntries: Int) {

    private class Entry<T>(val value: T, val expireAt: Long)

    // accessOrder = true, so the eldest entry is the least recently used one.
    private val entries = object : LinkedHashMap<String, Entry<T>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Entry<T>>?) = size > maxEntries
    }

    @Synchronized
    fun put(key: String, value: T, ttlMs: Int) {
        // A ttlMs of 5000 at time 1000 gives expireAt 6000; zero or a negative ttl stores 0, which
        // get treats as never expiring.
        entries[key] = Entry(value, if (ttlMs > 0) System.currentTimeMillis() + ttlMs else 0L)
    }

    @Synchronized
    fun get(key: String): T? {
        val entry = entries[key] ?: return null
        if (entry.expireAt != 0L && entry.expireAt <= System.currentTimeMillis()) {
            entries.remove(key)
            return null
        }
        return entry.value
    }

    /** 估算的内存占用（字节）。 */
    val currentSize: Long
        @Synchronized get() = entries.values.sumOf { sizeOf(it.value) }

    @Synchronized
    fun clear() = entries.clear()

    private fun sizeOf(value: Any): Long = when (value) {
        is Bitmap -> value.allocationByteCount.toLong()
        is ByteArray -> value.size.toLong()
        is String -> value.length * 2L
        else -> 16L
    }
}
