/*
 * Text view that takes its typeface from FontManager whichever of its three constructors builds
 * it; calling updateFont later reads the current typeface again, so a changed shared font can be
 * applied to an existing view.
 */
package com.talvatec.live.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.talvatec.live.utils.FontManager

/**
 * 自定义文本视图，初始化时应用 FontManager 提供的当前字体
 */
class CustomTextView : AppCompatTextView {
    
    constructor(context: Context) : super(context) {
        init(context)
    }
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }
    
    private fun init(context: Context) {
        updateFont(context)
    }
    
    /**
     * 更新字体
     */
    fun updateFont(context: Context) {
        // 获取当前应使用的字体
        typeface = FontManager.getInstance().getCurrentTypeface(context)
    }
}
