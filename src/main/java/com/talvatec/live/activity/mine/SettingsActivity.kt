/*
 * Handles four settings rows: a font size picker, a theme dialog, cache clearing and logout.
 * showValues rereads the current font scale, theme and cache size into the row labels; it runs at
 * start, after a theme change and after clearing the cache. Choosing a font size recreates the
 * screen. Logout clears all cache, calls FontScaleCompat.restore and restarts the task at
 * LoginActivity.
 */
package com.talvatec.live.activity.mine

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.util.FontScaleCompat
import com.talvatec.live.utils.ThemeManager

/**
 * 设置：字体大小、主题、缓存清理与退出登录。
 */
class SettingsActivity : BaseActivity<ViewBinding>() {

    /**
     * Lazy delegates defer these objects until first use, after the activity has a Context.
     */
    private val cache by lazy { AppCacheManager.getInstance(this) }
    private val themeManager by lazy { ThemeManager(this) }

    override fun getLayoutRes() = R.layout.activity_settings

    override fun initView() {
        findViewById<TextView>(R.id.tv_font_size).setOnClickListener { chooseFontSize() }
        findViewById<TextView>(R.id.tv_theme).setOnClickListener { themeManager.showThemeSelectionDialog() }
        findViewById<TextView>(R.id.tv_cache_size).setOnClickListener { clearCache() }
        findViewById<TextView>(R.id.btn_logout).setOnClickListener { logout() }
        themeManager.setOnThemeChangeListener(object : ThemeManager.OnThemeChangeListener {
            // Refreshes the labels so the theme row shows the newly chosen theme.
            override fun onThemeChanged(theme: ThemeManager.ThemeType) = showValues()
            override fun onDynamicBackgroundToggled(enabled: Boolean) {}
        })
    }

    override fun initData() = showValues()

    private fun showValues() {
        val scale = FontScaleCompat.scaleOf(this)
        // Picks the preset nearest to the current scale. For 1.1 the distances are 0.2, 0.1, 0.05
        // and 0.2, so "大" is shown. The !! cannot throw because FONT_SIZES is a fixed, non-empty
        // list.
        val name = FONT_SIZES.minByOrNull { kotlin.math.abs(it.second - scale) }!!.first
        findViewById<TextView>(R.id.tv_font_size).text = "字体大小：$name"
        findViewById<TextView>(R.id.tv_theme).text = "主题：" + themeManager.getCurrentTheme().displayName
        findViewById<TextView>(R.id.tv_cache_size).text = "清除缓存（${cache.getCacheSizeInfo()}）"
    }

    private fun chooseFontSize() {
        AlertDialog.Builder(this)
            .setTitle("字体大小")
            .setItems(FONT_SIZES.map { it.first }.toTypedArray()) { _, which ->
                FontScaleCompat.setScale(this, FONT_SIZES[which].second)
                // Recreated, so this screen shows the new size at once; later screens pick it up too.
                recreate()
            }
            .show()
    }

    private fun clearCache() {
        // showValues runs next so the label shows the size after clearing.
        cache.clearTemporaryCache()
        showValues()
        Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show()
    }

    private fun logout() {
        AlertDialog.Builder(this)
            .setTitle("退出登录")
            .setMessage("确定要退出登录吗？")
            .setPositiveButton("确定") { _, _ ->
                cache.clearAllCache()
                FontScaleCompat.restore(this)
                // The flags clear the existing task, so Back cannot return to signed-in screens.
                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    companion object {
        /**
         * Label-to-scale pairs; the dialog lists them in this order, and the chosen index maps
         * straight back here.
         */
        private val FONT_SIZES = listOf("小" to 0.9f, "标准" to 1.0f, "大" to 1.15f, "特大" to 1.3f)
    }
}
