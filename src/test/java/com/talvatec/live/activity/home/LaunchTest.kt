/*
 * Checks where the app goes from SplashActivity. A fresh install goes to login, and a stored
 * session goes to MainActivity with the home tab. When the server config names a splash image the
 * app passes through WelcomeImageActivity, and an expired token sends the user back to login.
 * launch() builds the splash screen, lets it settle and returns the intent it started; the tests
 * then build that intent into the next activity themselves.
 */
package com.talvatec.live.activity.home

import android.content.Intent
import android.view.View
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.mine.LoginActivity
import com.talvatec.live.fragment.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    /**
     * Returns the splash screen's next started intent; callers use component!! on it, so a splash
     * screen that started nothing would fail there.
     */
    private fun launch(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun freshInstallLandsOnLogin() {
        assertEquals(LoginActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun aValidSessionLandsOnHome() {
        signIn()
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        // Home must be both the selected item in the bottom bar and the fragment registered under
        // the tag HomeFragment.
        assertEquals(R.id.nav_home, main.binding!!.bottomNavigation.selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentByTag("HomeFragment") is HomeFragment)
    }

    @Test
    fun aConfiguredSplashImageShowsFirst() {
        // Adding splashImage to the config before launch routes the splash screen through
        // WelcomeImageActivity.
        server.config().addProperty("splashImage", "img/splash.png")
        val next = launch()
        assertEquals(WelcomeImageActivity::class.java.name, next.component!!.className)
        val welcome = Robolectric.buildActivity(WelcomeImageActivity::class.java, next).setup().get()
        // The skip button leads straight to login. A second copy built from the same intent then
        // shows that, without a tap, three seconds of clock time also finish it and open login.
        welcome.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)

        val waiting = Robolectric.buildActivity(WelcomeImageActivity::class.java, next).setup().get()
        advance(Duration.ofSeconds(3))
        assertTrue(waiting.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(waiting).nextStartedActivity.component!!.className)
    }

    @Test
    fun anExpiredSessionIsSentBackToLogin() {
        // The device's zone is not UTC: the stored expiry must read back as the same instant.
        val zone = TimeZone.getDefault()
        // Asia/Shanghai stays set for the whole test so that a zone mismatch between storing and
        // reading the expiry would show; finally restores the previous default so other tests are
        // unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            signIn()
            // A first MainActivity with a valid session leaves the user signed in, which isLogin()
            // confirms.
            Robolectric.buildActivity(MainActivity::class.java).setup()
            assertTrue(cache.isLogin())

            // An expiry one second in the past makes the next MainActivity show the expiry toast,
            // clear the token, start login in a new, cleared task and finish itself.
            cache.setTokenExpire(Date(System.currentTimeMillis() - 1000))
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals("登录已过期，请重新登录", latestToast())
            assertEquals("", cache.getToken())
            val login = shadowOf(main).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
            assertTrue(main.isFinishing)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
