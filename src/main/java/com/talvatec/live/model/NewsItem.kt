package com.talvatec.live.model

/**
 * 资讯条目；content 只在详情接口中返回。
 */
data class NewsItem(
    var id: Int = 0,
    var title: String? = null,
    var source: String? = null,
    var time: String? = null,
    var picture: String? = null,
    var hits: Int = 0,
    var content: String? = null
)
