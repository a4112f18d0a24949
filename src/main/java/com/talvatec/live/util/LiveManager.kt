/*
 * Keeps one process-wide LiveManager built on the application context. getInstance creates it on
 * the first call and returns that same object on later calls.
 */
package com.talvatec.live.util

import android.content.Context

/**
 * 直播模块的单例入口（直播列表页持有）。
 */
class LiveManager private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: LiveManager? = null

        fun getInstance(context: Context): LiveManager =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                instance ?: LiveManager(context.applicationContext).also { instance = it }
            }
    }
}
