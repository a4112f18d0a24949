package com.talvatec.live.model

/**
 * 键值对（热门分类：key 为分类键，value 为名称）。
 */
data class StringStringKeyValuePair(
    var key: String? = null,
    var value: String? = null
)
