/*
 * Video entry data; views defaults to 0, every other field is nullable.
 */
package com.talvatec.live.model

data class VideoItem(
    var title: String? = null,
    var author: String? = null,
    var views: Int = 0,
    var time: String? = null,
    var imageUrl: String? = null
)
