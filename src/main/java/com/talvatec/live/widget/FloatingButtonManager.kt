/*
 * Stores a floating button's visibility and position in a private preferences file, shared by
 * every caller through one process-wide instance. One global position is kept under x and y.
 * Per-page positions are kept under keys prefixed with the page name: setCustomPositionForPage
 * writes them and setInitialPositionForPage reads them.
 */
package com.talvatec.live.widget

import android.content.Context
import android.view.View

/**
 * 悬浮按钮的位置与显隐，按页面保存在 SharedPreferences 中。
 */
class FloatingButtonManager private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("floating_button", Context.MODE_PRIVATE)

    /**
     * The button counts as visible until setButtonVisible stores false.
     */
    val isButtonVisible: Boolean
        get() = prefs.getBoolean("visible", true)

    fun saveButtonPosition(button: FloatingFeedbackButton?) {
        button ?: return
        // apply writes to disk in the background, so calls on the UI thread do not wait for it.
        prefs.edit().putFloat("x", button.x).putFloat("y", button.y).apply()
    }

    fun restoreButtonPosition(button: FloatingFeedbackButton) {
        // Without a saved x the button keeps its current position. y is only read together with x.
        if (prefs.contains("x")) {
            button.x = prefs.getFloat("x", 0f)
            button.y = prefs.getFloat("y", 0f)
        }
    }

    /**
     * The page name goes into the key unchanged: a page named home uses home.x and home.y.
     */
    fun setCustomPositionForPage(page: String, x: Float, y: Float) {
        prefs.edit().putFloat("$page.x", x).putFloat("$page.y", y).apply()
    }

    /** The page's saved position, else the right edge at two thirds of the parent's height. */
    fun setInitialPositionForPage(button: FloatingFeedbackButton, page: String) {
        // Example: with no saved position, a 1080 × 1920 parent and a 150-pixel-wide button give x
        // = 930 and y = 1280.
        val parentView = button.parent as? View ?: return
        button.x = prefs.getFloat("$page.x", (parentView.width - button.width).toFloat())
        button.y = prefs.getFloat("$page.y", parentView.height * 2f / 3f)
    }

    fun setButtonVisible(button: FloatingFeedbackButton, visible: Boolean) {
        button.visibility = if (visible) View.VISIBLE else View.GONE
        prefs.edit().putBoolean("visible", visible).apply()
    }

    companion object {
        @Volatile
        private var instance: FloatingButtonManager? = null

        fun getInstance(context: Context): FloatingButtonManager =
            instance ?: synchronized(this) {
                instance ?: FloatingButtonManager(context.applicationContext).also { instance = it }
            }
    }
}
