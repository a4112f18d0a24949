/*
 * Data holder for an upcoming live item; every field is nullable.
 */
package com.talvatec.live.model

data class UpcomingLiveItem(
    var title: String? = null,
    var startTime: String? = null,
    var streamerName: String? = null,
    var imageUrl: String? = null
)
