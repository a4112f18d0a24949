/*
 * Five named strategies; none carries data or behaviour of its own.
 */
package com.talvatec.live.cache

/**
 * fetchWithCache 的缓存策略。
 */
enum class CacheStrategy {
    CACHE_FIRST,
    NETWORK_FIRST,
    CACHE_ONLY,
    REFRESH_CACHE,
    NETWORK_ONLY
}
