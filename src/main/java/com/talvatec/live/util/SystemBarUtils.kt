/*
 * Configures window chrome for activities and adapts views to system bars and the on-screen
 * keyboard. configureAppWindow keeps content below the bars and takes colours and icon contrast
 * from resources. configureFullscreenWindow draws edge to edge with both bars hidden. The padding
 * and IME helpers react to window insets, and a global-layout fallback estimates keyboard height
 * from the visible display frame.
 */
package com.talvatec.live.util

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.talvatec.live.R
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object SystemBarUtils {

    /**
     * 为顶栏 View 适配状态栏高度：setPadding + requestApplyInsets。
     * @param offsetUnitDp 在状态栏高度基础上再加的偏移（dp）。
     */
    fun applyStatusBarPadding(view: View, offsetUnitDp: Int = 0) {
        val density = view.resources.displayMetrics.density
        // Converted and truncated to whole pixels, e.g. 4dp at density 2.75 gives 11px.
        val extraPx = (offsetUnitDp * density).toInt()
        // The original top padding is captured once, so repeated inset dispatches recompute from
        // it rather than stacking; e.g. 8 + inset 63 + 11 stays 82px every time.
        val currentPaddingTop = view.paddingTop
        // ViewCompat keeps a single insets listener per view, so this replaces any listener set
        // earlier on the same view, including one from setupHideWhenImeVisible.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(
                v.paddingLeft,
                currentPaddingTop + topInset + extraPx,
                v.paddingRight,
                v.paddingBottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
        // This forces a new dispatch so the listener runs even if insets were already delivered
        // before it was attached.
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * 应用窗口：decorFitsSystemWindows=true，状态栏/导航栏颜色与明暗图标随主题资源。
     */
    fun configureAppWindow(activity: AppCompatActivity) {
        val window = activity.window
        // With decorFitsSystemWindows set to true, the system lays content out inside the bars, so
        // no manual inset padding is needed here.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = ContextCompat.getColor(activity, R.color.app_theme_header)
        window.navigationBarColor = ContextCompat.getColor(activity, R.color.navigation_bar)
        WindowCompat.getInsetsController(window, window.decorView).let { controller ->
            controller.isAppearanceLightStatusBars = activity.resources.getBoolean(R.bool.is_light_status_bar)
            controller.isAppearanceLightNavigationBars = activity.resources.getBoolean(R.bool.is_light_navigation_bar)
        }
    }

    fun configureFullscreenWindow(activity: AppCompatActivity) {
        val window = activity.window
        // Content is drawn behind the bars, and transparent colours keep them from tinting it if
        // they reappear.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            // 滑动时临时显示系统栏
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Hides target while the IME is visible; by default target is the anchor itself.
     */
    fun setupHideWhenImeVisible(anchor: View, target: View = anchor) {
        ViewCompat.setOnApplyWindowInsetsListener(anchor) { _, insets ->
            target.visibility = if (insets.isVisible(WindowInsetsCompat.Type.ime())) View.GONE else View.VISIBLE
            insets
        }
        ViewCompat.requestApplyInsets(anchor)
    }

    /**
     * The listener is returned so the caller can remove it with removeOnGlobalLayoutListener;
     * otherwise it keeps firing for as long as the view tree lives.
     */
    fun setupHideWhenKeyboardVisible(rootView: View, target: View): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            val keypadHeight = screenHeight - r.bottom
            // If more than 15% of the screen is hidden it counts as the keyboard: with height 2400
            // and r.bottom 1500, the 900 hidden pixels exceed 360, so target goes GONE, while a
            // 130px gap does not.
            target.visibility = if (keypadHeight > screenHeight * 0.15) View.GONE else View.VISIBLE
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }
}
