/*
 * Reports whether any of three fixed marker paths exists on the file system.
 */
package com.talvatec.live.utils

import java.io.File

/**
 * 检测应用是否运行在鸿蒙卓易通（iSulad 容器）中：该容器会挂载自己的运行时目录。
 */
object ComprehensiveZhuoyitongDetector {

    private val CONTAINER_MARKERS = listOf("/system/etc/isulad", "/dev/isulad", "/run/isulad")

    /**
     * any stops at the first path that exists, and a path the app cannot see counts as missing.
     */
    fun isRunningInISuladContainer(): Boolean = CONTAINER_MARKERS.any { File(it).exists() }
}
