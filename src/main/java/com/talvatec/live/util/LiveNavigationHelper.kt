/*
 * Sends the user into a live room as a viewer by starting AudienceActivity with the item's roomId.
 */
package com.talvatec.live.util

import android.content.Context
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.model.LiveRoomItem

object LiveNavigationHelper {

    /** 以观众身份进入直播间（全屏模式）。 */
    fun navigateToLiveRoom(context: Context, item: LiveRoomItem) {
        AudienceActivity.startActivity(context, item.roomId, 0)
    }
}
