/*
 * Checks whether two video lists would look the same, comparing position by position only the
 * fields shown, so a caller can skip refreshing when nothing visible changed.
 */
package com.talvatec.live.util

import com.talvatec.live.model.TodayVideo

object TodayVideoListHelper {

    /** 仅比较展示相关字段。 */
    fun isSameForDisplay(old: List<TodayVideo>, new: List<TodayVideo>): Boolean {
        if (old.size != new.size) return false
        for (i in old.indices) {
            val a = old[i]
            val b = new[i]
            // Order matters: the same videos in a different order count as different.
            if (a.id != b.id ||
                a.imageUrl != b.imageUrl ||
                a.title != b.title ||
                a.statusCode != b.statusCode ||
                a.status != b.status
            ) {
                return false
            }
        }
        return true
    }
}
