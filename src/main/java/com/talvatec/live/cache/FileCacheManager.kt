/*
 * Keeps bitmaps and byte arrays as files in one directory under the app cache, one file per
 * sanitized key. Every save or read goes through fileFor, which creates the directory again after
 * clear has deleted it.
 */
package com.talvatec.live.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * 文件缓存：图片与字节数据保存在应用缓存目录下的子目录中。
 */
class FileCacheManager(context: Context, dirName: String) {

    private val dir = File(context.cacheDir, dirName)

    // Keys become file names, so characters a file name cannot hold are replaced.
    private fun fileFor(key: String) = File(dir.apply { mkdirs() }, key.replace(Regex("[^A-Za-z0-9._-]"), "_"))

    fun saveBitmap(key: String, bitmap: Bitmap, quality: Int) {
        // The bitmap is always re-encoded as JPEG, so any transparency is lost; quality is passed
        // straight to compress.
        fileFor(key).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }

    fun saveFile(key: String, bytes: ByteArray) = fileFor(key).writeBytes(bytes)

    fun getBitmap(key: String): Bitmap? {
        val file = fileFor(key)
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    val cacheSize: Long
        get() = dir.listFiles()?.sumOf { it.length() } ?: 0L

    fun clear() {
        dir.deleteRecursively()
    }
}
