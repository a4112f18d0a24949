/*
 * Holds a live room in display form; the secondary constructor copies every LiveRoom field,
 * turning the numeric id into a string, a null anchor name into an empty string and the status
 * code into LiveStatus.
 */
package com.talvatec.live.model

/**
 * 列表展示用的直播间，由 [LiveRoom] 转换而来。
 */
class LiveRoomItem() {

    enum class LiveStatus { UPCOMING, LIVE, ENDED }

    var roomId: String = ""
    var roomTitle: String? = null
    var streamerName: String = ""
    var status: LiveStatus = LiveStatus.UPCOMING
    var onlineCount: Int = 0
    var isAppointed: Boolean = false
    var imageUrl: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var liveDuration: Int = 0

    constructor(liveRoom: LiveRoom) : this() {
        // Id 42 becomes "42"; the no-argument constructor leaves roomId empty instead.
        roomId = liveRoom.id.toString()
        roomTitle = liveRoom.title
        streamerName = liveRoom.anchorName.orEmpty()
        // Any status code other than 1 and 2 counts as not started yet.
        status = when (liveRoom.status) {
            1 -> LiveStatus.LIVE
            2 -> LiveStatus.ENDED
            else -> LiveStatus.UPCOMING
        }
        onlineCount = liveRoom.onlineCount
        isAppointed = liveRoom.appointed
        imageUrl = liveRoom.cover
        startTime = liveRoom.startTime
        endTime = liveRoom.endTime
        liveDuration = liveRoom.duration
    }
}
