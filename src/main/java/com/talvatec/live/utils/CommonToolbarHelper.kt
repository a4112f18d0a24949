/*
 * Gives a screen's toolbar the common look: a white background, a black title and the AppCompat
 * back arrow. Tapping the arrow finishes the activity.
 */
package com.talvatec.live.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.talvatec.live.R

/**
 * 统一的标题栏样式：白底黑字，左侧返回键关闭页面。
 */
object CommonToolbarHelper {

    fun applyDefaultStyle(activity: AppCompatActivity, toolbar: MaterialToolbar) {
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.black))
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        // This finishes the activity directly and does not go through the back-press dispatcher,
        // so back callbacks the activity has registered are not run.
        toolbar.setNavigationOnClickListener { activity.finish() }
    }
}
