package com.talvatec.live.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.talvatec.live.R

/**
 * 应用字体：正文使用思源黑体 Medium。
 */
class FontManager private constructor() {

    private var typeface: Typeface? = null

    /** Loaded once; null (the system font) when the font cannot be read. */
    fun getCurrentTypeface(context: Context): Typeface? {
        if (typeface == null) {
            typeface = runCatching { ResourcesCompat.getFont(context, R.font.source_han_sans_medium) }.getOrNull()
        }
        return typeface
    }

    companion object {
        private val shared by lazy { FontManager() }

        @JvmStatic
        fun getInstance(): FontManager = shared
    }
}
