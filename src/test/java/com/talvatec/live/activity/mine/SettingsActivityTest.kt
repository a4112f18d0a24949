/*
 * Robolectric tests for the settings screen: font size and theme choices, the cache-size entry and
 * logout. Choices are made by clicking the real dialogs, and their effect is checked on the same
 * screen or on a newly built AboutUsActivity, since the font scale applies to screens created
 * after the choice.
 */
package com.talvatec.live.activity.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talvatec.live.AppTest
import com.talvatec.live.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : AppTest() {

    /**
     * Each call builds a new SettingsActivity, so its labels are read again from the stored
     * settings.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun text(page: SettingsActivity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun fontSizeAppliesToTheNextScreensUntilLogout() {
        signIn()
        val page = open()
        assertEquals("字体大小：标准", text(page, R.id.tv_font_size))
        page.findViewById<View>(R.id.tv_font_size).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // List item 2 is a font size that gives newly built screens a font scale of 1.15.
        shadowOf(dialog.listView).performItemClick(2)
        settle()
        val next = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals(1.15f, next.resources.configuration.fontScale)

        // Logout starts LoginActivity with NEW_TASK and CLEAR_TASK, so no earlier screen is left
        // behind, empties the token and resets the font scale of later screens to 1.0.
        val settings = open()
        settings.findViewById<View>(R.id.btn_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle()
        val login = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertEquals("", cache.getToken())
        assertEquals(1.0f, Robolectric.buildActivity(AboutUsActivity::class.java).setup().get().resources.configuration.fontScale)
    }

    @Test
    fun themeAndCache() {
        val page = open()
        assertEquals("主题：默认主题", text(page, R.id.tv_theme))
        page.findViewById<View>(R.id.tv_theme).performClick()
        val themes = ShadowAlertDialog.getLatestAlertDialog()
        // Item 1 of the theme list is the ocean theme, and the label updates without reopening the
        // screen.
        shadowOf(themes).clickOnItem(1)
        assertEquals("主题：海洋主题", text(page, R.id.tv_theme))

        // A 2 MiB file entry is written before the page opens, so the label reads 2.00MB; clicking
        // it clears both layers and shows 0.00MB for each.
        cache.save("big", ByteArray(2 * 1024 * 1024), com.talvatec.live.cache.AppCacheManager.CacheType.FILE)
        val page2 = open()
        assertTrue(text(page2, R.id.tv_cache_size).contains("文件缓存: 2.00MB"))
        page2.findViewById<View>(R.id.tv_cache_size).performClick()
        assertEquals("缓存已清除", latestToast())
        assertEquals("清除缓存（内存缓存: 0.00MB, 文件缓存: 0.00MB）", text(page2, R.id.tv_cache_size))
    }
}
