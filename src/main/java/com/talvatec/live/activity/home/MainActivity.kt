/*
 * Hosts the four main tab fragments in one container and switches between them with show and hide
 * rather than by replacing them, driven by the bottom navigation. A tap passes through a 300 ms
 * debounce, may refetch the API config, goes to switchTo, and then to syncBottomNavSelection,
 * which swaps each item's icon. applyHideLiveState reads cache.apiConfig.hideLive to hide the live
 * tab and to leave it if it is showing; it runs on create, on resume and after every config fetch.
 * cache is lateinit and is assigned in initView, so that must happen before onCreate's own body or
 * initData use it. Back presses need a second press within two seconds to exit.
 */
package com.talvatec.live.activity.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.ActivityMainBinding
import com.talvatec.live.fragment.home.HomeFragment
import com.talvatec.live.fragment.live.LiveFragment
import com.talvatec.live.fragment.mine.ProfileFragment
import com.talvatec.live.fragment.video.VideoFragment
import com.talvatec.live.util.SystemBarUtils
import com.talvatec.live.widget.FloatingButtonManager
import com.talvatec.live.widget.FloatingFeedbackButton

class MainActivity : BaseActivity<ActivityMainBinding>() {
    companion object {
        /**
         * A navigation selection arriving less than this many milliseconds after the last accepted
         * one is rejected.
         */
        private const val CLICK_TIME_INTERVAL = 300L
        /**
         * Window in milliseconds in which a second back press exits.
         */
        private const val DOUBLE_CLICK_INTERVAL = 2000
        private const val KEY_SELECTED_NAV_ITEM = "selected_nav_item"

        /** 主页各 Tab Fragment 的 tag */
        private val MAIN_TAB_TAGS = listOf(
            "HomeFragment",
            "VideoFragment",
            "LiveFragment",
            "ProfileFragment",
        )
    }

    /**
     * Runs the back-press reset on the main thread; onDestroy clears its pending callbacks.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Time of the last accepted navigation selection; zero lets the next selection through the
     * debounce.
     */
    private var lastClickTime: Long = 0
    /**
     * True only during the window after a first back press.
     */
    private var isExit = false

    // Fragment 缓存，避免重复创建
    private var homeFragment: HomeFragment? = null
    private var videoFragment: VideoFragment? = null
    private var liveFragment: LiveFragment? = null
    private var profileFragment: ProfileFragment? = null
    /**
     * The tab fragment last passed to switchTo; it is compared by equality to skip switches to the
     * tab already showing.
     */
    private var currentFragment: Fragment? = null
    private lateinit var cache: AppCacheManager
    private var floatingButtonManager: FloatingButtonManager? = null
    /**
     * Key under which the floating button position is stored; only the home, video and live
     * branches change it.
     */
    private var currentPage = "home" // 当前页面标识
    private var floatingFeedbackButton: FloatingFeedbackButton? = null
    /** 记录底部导航当前选中项 */
    private var lastSelectedNavItemId: Int = R.id.nav_home

    /**
     * Maps each menu item to the drawable used when it is selected and the one used otherwise.
     */
    private val bottomNavTabs = listOf(
        BottomNavTab(R.id.nav_home, R.drawable.nav_antfill_home_1_copy_1, R.drawable.nav_antfill_home_1),
        BottomNavTab(R.id.nav_video, R.drawable.nav_if_ui_video_play_1_copy_1, R.drawable.nav_if_ui_video_play_1),
        BottomNavTab(R.id.nav_live, R.drawable.nav_rifill_live_fill_1_copy_1, R.drawable.nav_rifill_live_fill_1),
        BottomNavTab(R.id.nav_profile, R.drawable.nav_st_user_1_copy_1, R.drawable.nav_st_user_1)
    )

    data class BottomNavTab(
        val itemId: Int,
        val selectedIcon: Int,
        val unselectedIcon: Int
    )

    /**
     * Applies the config flag to the live menu item and moves away from the live tab when it is
     * hidden. When neither currentFragment nor liveFragment exists, both are null and compare
     * equal, so a hidden live tab also creates and shows home.
     */
    private fun applyHideLiveState() {
        val navView = binding!!.bottomNavigation
        val hideLive = cache.apiConfig.hideLive
        val liveItem = navView.menu.findItem(R.id.nav_live)
        liveItem?.isVisible = !hideLive
        liveItem?.isEnabled = !hideLive

        // 隐藏直播时，如当前为直播页则切回首页
        if (hideLive && currentFragment == liveFragment) {
            if (homeFragment == null) {
                homeFragment = HomeFragment()
            }
            switchTo(homeFragment!!, "HomeFragment")
            // Setting the selected item runs the item-selected listener like a tap, so the
            // debounce is cleared first to keep that selection from being rejected.
            lastClickTime = 0
            syncBottomNavSelection(R.id.nav_home)
        }

        // Runs on every call, so the home page follows the flag even when no switch happens.
        homeFragment?.updateLiveBookingSectionVisibility()
    }

    override fun getLayoutRes() = R.layout.activity_main

    override fun initData() {
        cache.fetchUser(1)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
        // Assigned before anything else here, because the other setup and lifecycle methods read
        // cache.
        cache = AppCacheManager.getInstance(this)
        SystemBarUtils.configureAppWindow(this)
        SystemBarUtils.setupHideWhenImeVisible(binding!!.root, binding!!.bottomNavigation)
        setupBottomNav()
        setupBottomNavIcons()
    }

    /**
     * Re-reads the flag on each return to the screen, since the cached config may have changed
     * meanwhile.
     */
    override fun onResume() {
        super.onResume()
        removeLegacyFloatingButton()
        applyHideLiveState()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isExit) {
            super.onBackPressed()
        } else {
            isExit = true
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show()
            // After 2000 ms the flag drops back, so a later press starts the two-press sequence
            // again.
            mHandler.postDelayed({ isExit = false }, DOUBLE_CLICK_INTERVAL.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 清除遗留的悬浮按钮
        removeLegacyFloatingButton()
        // A fresh start creates and shows home; a recreation reuses the fragments the
        // FragmentManager already restored.
        if (savedInstanceState == null) {
            // The callback reapplies the flag once the fetch delivers; the call below applies the
            // currently cached value right away.
            cache.fetchApiConfig("") {
                applyHideLiveState()
            }
            homeFragment = HomeFragment()
            switchTo(homeFragment!!, "HomeFragment")
            applyHideLiveState()
            syncBottomNavSelection(R.id.nav_home)
        } else {
            restoreTabFragments()
            applyHideLiveState()
            syncBottomNavSelection(navItemIdForFragment(currentFragment))
            // Queues a second sync on the navigation view, so the selection is set again after the
            // work already queued on the main thread has run.
            binding?.bottomNavigation?.post {
                syncBottomNavSelection(navItemIdForFragment(currentFragment))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending back-press reset, so it cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null)
        // 保存悬浮按钮位置
        floatingButtonManager?.saveButtonPosition(floatingFeedbackButton)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the selected item under KEY_SELECTED_NAV_ITEM.
        outState.putInt(KEY_SELECTED_NAV_ITEM, lastSelectedNavItemId)
    }

    /**
     * 重建后从 FragmentManager 恢复各页 Fragment 及当前显示页。
     */
    private fun restoreTabFragments() {
        // The fields of a recreated activity start null, so each cached tab is looked up again by
        // the tag it was added with.
        homeFragment = supportFragmentManager.findFragmentByTag("HomeFragment") as? HomeFragment
        videoFragment = supportFragmentManager.findFragmentByTag("VideoFragment") as? VideoFragment
        liveFragment = supportFragmentManager.findFragmentByTag("LiveFragment") as? LiveFragment
        profileFragment = supportFragmentManager.findFragmentByTag("ProfileFragment") as? ProfileFragment
        // Picks the first tab, in MAIN_TAB_TAGS order, that is added and not hidden, and falls
        // back to homeFragment, which may itself be null.
        currentFragment = MAIN_TAB_TAGS.mapNotNull { supportFragmentManager.findFragmentByTag(it) }
            .firstOrNull { it.isAdded && !it.isHidden }
            ?: homeFragment
    }

    /**
     * Null, HomeFragment and any other type all map to the home item.
     */
    private fun navItemIdForFragment(fragment: Fragment?): Int = when (fragment) {
        is VideoFragment -> R.id.nav_video
        is LiveFragment -> R.id.nav_live
        is ProfileFragment -> R.id.nav_profile
        else -> R.id.nav_home
    }

    private fun switchTo(fragment: Fragment, tag: String) {
        // Leaves the page as it is and skips the data refresh below.
        if (currentFragment == fragment) return

        // 使用 show/hide 切换，避免每次都重新创建 Fragment
        val ft = supportFragmentManager.beginTransaction()
        // Hides every other tab that is currently added; tags with no fragment are skipped.
        for (existingTag in MAIN_TAB_TAGS) {
            val existing = supportFragmentManager.findFragmentByTag(existingTag)
                ?.takeIf { it.isAdded && it !== fragment }
                ?: continue
            ft.hide(existing)
        }

        // 如果已存在则显示，否则添加
        if (fragment.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(R.id.fragment_container, fragment, tag)
        }

        // commit only schedules the transaction, but currentFragment is updated at once, so a call
        // that follows immediately already sees the new tab.
        ft.commit()
        currentFragment = fragment

        // 触发各页面数据刷新
        when (fragment) {
            is HomeFragment -> fragment.refreshData()
            is VideoFragment -> fragment.loadData()
            is LiveFragment -> fragment.refreshData()
            is ProfileFragment -> fragment.refreshData()
        }
    }

    private fun hideFloatingButton() {
        floatingFeedbackButton?.visibility = View.GONE
    }

    private fun showFloatingButton() {
        floatingFeedbackButton?.visibility = View.VISIBLE
    }

    /**
     * 同步底部导航选中项并刷新图标。
     */
    private fun syncBottomNavSelection(navItemId: Int) {
        // Does nothing without a binding.
        val nav = binding?.bottomNavigation ?: return
        // Assigns only on a change, which avoids running the selection listener again for the item
        // already selected.
        if (nav.selectedItemId != navItemId) {
            nav.selectedItemId = navItemId
        }
        updateBottomNavIcons(navItemId)
    }

    /**
     * Records the selection, then gives the selected item its selected drawable and every other
     * item its unselected one; items missing from the menu are skipped.
     */
    private fun updateBottomNavIcons(selectedNavItemId: Int) {
        lastSelectedNavItemId = selectedNavItemId
        val menu = binding!!.bottomNavigation.menu
        bottomNavTabs.forEach { tab ->
            val item = menu.findItem(tab.itemId) ?: return@forEach
            item.setIcon(
                if (tab.itemId == selectedNavItemId) {
                    tab.selectedIcon
                } else {
                    tab.unselectedIcon
                }
            )
        }
    }

    private fun setupBottomNav() {
        binding!!.bottomNavigation.setOnItemSelectedListener { item ->
            val currentTime = System.currentTimeMillis()
            // Example: one tap accepted at 1000 ms and another at 1200 ms gives 200, which is
            // under 300, so false is returned and the item is not selected; a tap at 1350 ms gives
            // 350 and is accepted.
            if (currentTime - lastClickTime < CLICK_TIME_INTERVAL) return@setOnItemSelectedListener false
            lastClickTime = currentTime

            val selected = when (item.itemId) {
                R.id.nav_home -> {
                    // Each accepted tab change refetches the config so that the live visibility
                    // stays current.
                    cache.fetchApiConfig("") {
                        applyHideLiveState()
                    }
                    if (homeFragment == null) homeFragment = HomeFragment()
                    switchTo(homeFragment!!, "HomeFragment")
                    hideFloatingButton()
                    currentPage = "home"
                    true
                }

                R.id.nav_video -> {
                    cache.fetchApiConfig("") {
                        applyHideLiveState()
                    }
                    if (videoFragment == null) videoFragment = VideoFragment()
                    switchTo(videoFragment!!, "VideoFragment")
                    hideFloatingButton()
                    currentPage = "video"
                    true
                }

                R.id.nav_live -> {
                    // 配置已隐藏直播时不切换到直播页
                    val forceHideLive = cache.apiConfig.hideLive
                    // While live is hidden, the flag is reapplied and false refuses the selection,
                    // so nothing switches.
                    if (forceHideLive) {
                        applyHideLiveState()
                        return@setOnItemSelectedListener false
                    }
                    cache.fetchApiConfig("") {
                        applyHideLiveState()
                    }
                    if (liveFragment == null) liveFragment = LiveFragment()
                    switchTo(liveFragment!!, "LiveFragment")
                    hideFloatingButton()
                    currentPage = "live"
                    true
                }

                R.id.nav_profile -> {
                    cache.fetchApiConfig("") {
                        applyHideLiveState()
                    }
                    if (profileFragment == null) profileFragment = ProfileFragment()
                    switchTo(profileFragment!!, "ProfileFragment")
                    hideFloatingButton()
                    true
                }

                else -> false
            }

            // Icons change only for an accepted selection.
            if (selected) {
                syncBottomNavSelection(item.itemId)
            }
            selected
        }
    }

    private fun setupBottomNavIcons() {
        val navView = binding!!.bottomNavigation
        // 不对图标着色
        navView.itemIconTintList = null
        navView.itemRippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
        navView.itemIconSize = navView.resources.getDimensionPixelSize(R.dimen.bottom_nav_icon_size)
    }

    /**
     * 移除根布局中已存在的悬浮按钮，并清空引用。
     */
    private fun removeLegacyFloatingButton() {
        // Detaches any view carrying the feedback id from its parent and forgets the reference, so
        // showFloatingButton and hideFloatingButton do nothing afterwards.
        val fab = binding?.main?.findViewById<View>(R.id.fab_feedback)
        if (fab != null) {
            (fab.parent as? ViewGroup)?.removeView(fab)
        }
        floatingFeedbackButton = null
    }

    // ================= 悬浮按钮相关 =================

    private fun initFloatingFeedbackButton() {
        val buttonSize = resources.getDimensionPixelSize(R.dimen.fab_size)
        // Converts 10 dp to pixels; at a density of 3 this gives 30 px of padding.
        val iconPadding = (10 * resources.displayMetrics.density).toInt()
        val fab = FloatingFeedbackButton(this).apply {
            id = R.id.fab_feedback
            layoutParams = FrameLayout.LayoutParams(buttonSize, buttonSize)
            setBackgroundResource(R.drawable.home_message_fab_bg)
            // 图标：mail_open_fill
            setImageResource(R.drawable.mail_open_fill)
            // 去掉着色，使用图标原始颜色
            imageTintList = null
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            elevation = 6f
            setEnableDragging(true)

            // 设置位置变化监听器，保存位置
            setOnPositionChangedListener { x, y ->
                if (floatingButtonManager != null && currentPage != "profile") {
                    floatingButtonManager?.setCustomPositionForPage(currentPage, x, y)
                }
            }
        }

        floatingFeedbackButton = fab

        // 直接挂在根布局最上层
        binding!!.main.post {
            // The post runs later, so it stops if the reference was cleared by then or the button
            // already has a parent, which avoids adding it twice.
            val button = floatingFeedbackButton ?: return@post
            if (button.parent != null) return@post
            binding!!.main.addView(
                button,
                FrameLayout.LayoutParams(buttonSize, buttonSize)
            )

            if (floatingButtonManager == null) {
                floatingButtonManager = FloatingButtonManager.getInstance(this)
            }

            // 恢复并设置按钮位置（如果有的话）
            floatingButtonManager?.restoreButtonPosition(button)

            // 如果没有恢复过位置，设置初始位置
            if (button.x == 0f && button.y == 0f) {
                // A button still at 0,0 is taken to have no restored position and is placed at the
                // home page's initial position.
                floatingButtonManager?.setInitialPositionForPage(button, "home")
            }

            // 恢复按钮的可见性状态
            floatingButtonManager?.let { manager ->
                manager.setButtonVisible(button, manager.isButtonVisible)
            }
        }
    }

    /**
     * 更新直播页中直播间的预约状态。
     */
    fun updateLiveRoomAppointmentStatus(roomID: String, isAppointed: Boolean) {
        // Does nothing until the live tab has been created.
        liveFragment?.updateLiveRoomAppointmentStatus(roomID, isAppointed)
    }

}
