/*
 * Keeps one AppointmentManager per process, holding the application context. getInstance builds it
 * under a lock on the first call and returns the same object afterwards.
 */
package com.talvatec.live.utils

import android.content.Context

/**
 * 首页持有的预约管理器单例。
 */
class AppointmentManager private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: AppointmentManager? = null

        /**
         * The inner null check stops two threads that both saw null from creating two managers.
         */
        fun getInstance(context: Context): AppointmentManager =
            instance ?: synchronized(this) {
                instance ?: AppointmentManager(context.applicationContext).also { instance = it }
            }
    }
}
