/*
 * Checks MainActivity's bottom navigation and back handling after signIn(). Each tab shows its
 * fragment and swaps its icon to the selected drawable, and a live tab hidden by server config can
 * no longer be chosen. Back must be pressed twice within two seconds to finish, and the selected
 * tab survives recreation. select() sleeps past the bar's 300 ms tap guard before each selection,
 * so these tests take real time.
 */
package com.talvatec.live.activity.home

import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.fragment.home.HomeFragment
import com.talvatec.live.fragment.live.LiveFragment
import com.talvatec.live.fragment.mine.ProfileFragment
import com.talvatec.live.fragment.video.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    private fun open(): MainActivity {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return main
    }

    /** Taps a tab; the bar ignores taps within 300 ms (wall clock) of the last one. */
    private fun MainActivity.select(id: Int) {
        // 350 ms clears the 300 ms guard with 50 ms to spare; advance() would not help because the
        // guard reads the wall clock.
        Thread.sleep(350)
        binding!!.bottomNavigation.selectedItemId = id
        // The fragment switch is read by visibleTab() only after this settle.
        settle(4)
    }

    /**
     * single() fails unless exactly one added fragment is visible, so it also checks that the
     * other tabs are hidden rather than left showing.
     */
    private fun MainActivity.visibleTab() =
        supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    /**
     * createdFromResId gives the drawable resource the menu icon was built from, which is how
     * selected and plain icons are told apart.
     */
    private fun MainActivity.iconOf(id: Int) = shadowOf(binding!!.bottomNavigation.menu.findItem(id).icon).createdFromResId

    @Test
    fun tabsShowTheirFragmentAndSelectedIcon() {
        val main = open()
        assertTrue(main.visibleTab() is HomeFragment)
        assertEquals(R.drawable.nav_antfill_home_1_copy_1, main.iconOf(R.id.nav_home))
        main.select(R.id.nav_video)
        assertTrue(main.visibleTab() is VideoFragment)
        assertEquals(R.drawable.nav_if_ui_video_play_1_copy_1, main.iconOf(R.id.nav_video))
        // Selecting another tab also returns home's icon to its plain drawable.
        assertEquals(R.drawable.nav_antfill_home_1, main.iconOf(R.id.nav_home))
        main.select(R.id.nav_live)
        assertTrue(main.visibleTab() is LiveFragment)
        main.select(R.id.nav_profile)
        assertTrue(main.visibleTab() is ProfileFragment)
        assertEquals(R.drawable.nav_st_user_1_copy_1, main.iconOf(R.id.nav_profile))
    }

    @Test
    fun hiddenLiveTabReturnsToHome() {
        val main = open()
        main.select(R.id.nav_live)
        // hideLive is set while the live tab is showing. After moving to profile, the live item is
        // hidden and disabled, and tapping it leaves profile showing.
        server.config().addProperty("hideLive", true)
        main.select(R.id.nav_profile)
        val live = main.binding!!.bottomNavigation.menu.findItem(R.id.nav_live)
        assertFalse(live.isVisible)
        assertFalse(live.isEnabled)
        main.select(R.id.nav_live)
        assertTrue(main.visibleTab() is ProfileFragment)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = open()
        @Suppress("DEPRECATION") main.onBackPressed()
        assertEquals("再按一次退出应用", latestToast())
        assertFalse(main.isFinishing)
        // 2100 ms lets the first press lapse, so the second press only starts the count again, and
        // the third press, within two seconds of it, finishes.
        advance(Duration.ofMillis(2100))
        @Suppress("DEPRECATION") main.onBackPressed()
        assertFalse(main.isFinishing)
        @Suppress("DEPRECATION") main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theSelectedTabSurvivesRecreation() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        controller.get().select(R.id.nav_profile)
        // recreate() tears down and rebuilds the activity through the same controller, so
        // controller.get() afterwards returns the new instance.
        controller.recreate()
        settle()
        val main = controller.get()
        assertTrue(main.visibleTab() is ProfileFragment)
        assertEquals(R.id.nav_profile, main.binding!!.bottomNavigation.selectedItemId)
    }
}
