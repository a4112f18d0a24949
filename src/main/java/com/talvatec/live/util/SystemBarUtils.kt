package com.talvatec.live.util

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.talvatec.live.R
import t4.e_2 as ColorCompat
import t5.a2_2 as ViewCompat
import t5.q3_2.p_2 as WindowInsetsType
import t5.s2_2 as WindowCompat
import t5.t4_2 as WindowInsetsControllerCompat

object SystemBarUtils {

    /**
     * 为顶栏 View 适配状态栏高度：setPadding + requestApplyInsets。
     * @param offsetUnitDp 在状态栏高度基础上再加的偏移（dp）。
     */
    fun applyStatusBarPadding(view: View, offsetUnitDp: Int = 0) {
        val density = view.resources.displayMetrics.density
        val extraPx = (offsetUnitDp * density).toInt()
        val currentPaddingTop = view.paddingTop
        // currentPaddingTop is read once, outside the listener, so repeated inset passes do not
        // stack padding. Example: 4 dp at density 2.75 gives extraPx 11, since toInt truncates.
        ViewCompat.m2(view) { v, windowInsets ->
            val topInset = windowInsets.f(WindowInsetsType.h()).b
            v.setPadding(
                v.paddingLeft,
                currentPaddingTop + topInset + extraPx,
                v.paddingRight,
                v.paddingBottom
            )
            // Insets are returned unchanged, so child views still receive them.
            windowInsets
        }
        ViewCompat.D1(view)
    }

    /**
     * 应用窗口：decorFitsSystemWindows=true，状态栏/导航栏颜色与明暗图标随主题资源。
     */
    fun configureAppWindow(activity: AppCompatActivity) {
        val window = activity.window
        WindowCompat.c(window, true)
        window.statusBarColor = ColorCompat.g(activity, R.color.app_theme_header)
        window.navigationBarColor = ColorCompat.g(activity, R.color.navigation_bar)
        // Light or dark icon colors come from bool resources, so they can differ per resource
        // configuration.
        WindowCompat.a(window, window.decorView)?.let { controller ->
            controller.i(activity.resources.getBoolean(R.bool.is_light_status_bar))
            controller.h(activity.resources.getBoolean(R.bool.is_light_navigation_bar))
        }
    }

    fun configureFullscreenWindow(activity: AppCompatActivity) {
        val window = activity.window
        WindowCompat.c(window, false)
        // Transparent bars let the content behind them show through.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).apply {
            d(WindowInsetsType.h() or WindowInsetsType.g())
            // 滑动时临时显示系统栏
            j(2)
        }
    }

    /**
     * target defaults to anchor; its visibility is updated on every inset pass of anchor.
     */
    fun setupHideWhenImeVisible(anchor: View, target: View = anchor) {
        ViewCompat.m2(anchor) { _, insets ->
            target.visibility = if (insets.C(WindowInsetsType.d())) View.GONE else View.VISIBLE
            insets
        }
        ViewCompat.D1(anchor)
    }

    /**
     * The returned listener is never removed here; the caller must remove it to stop updates.
     */
    fun setupHideWhenKeyboardVisible(rootView: View, target: View): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            val keypadHeight = screenHeight - r.bottom
            // Hidden when the area below the visible frame is over 15% of the root height.
            // Example: height 2400, r.bottom 1500 gives 900 > 360, so GONE.
            target.visibility = if (keypadHeight > screenHeight * 0.15) View.GONE else View.VISIBLE
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }
}
