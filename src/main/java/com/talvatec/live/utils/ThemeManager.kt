/*
 * Stores the chosen color theme and a dynamic-background switch in SharedPreferences and builds
 * gradient drawables from them. Each setter writes its preference with apply() and then calls the
 * registered listener synchronously. The two AlertDialogs route through the same setters, so
 * changes made there notify the listener too. createDynamicBackground reads the switch on each
 * call and falls back to the plain two-color gradient when it is off.
 */
package com.talvatec.live.utils

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * 主题管理器 - 提供主题切换和背景效果管理功能
 *
 * Keeps the caller's context, not the application's: the selection dialogs need an activity window.
 */
class ThemeManager(private val context: Context) {
    
    companion object {
        private const val PREF_NAME = "theme_prefs"
        private const val KEY_CURRENT_THEME = "current_theme"
        private const val KEY_DYNAMIC_BACKGROUND = "dynamic_background_enabled"
    }
    
    /**
     * Opened once per manager; both keys live in this private preferences file.
     */
    private val preferences: SharedPreferences = 
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    
    /**
     * 主题类型枚举
     */
    enum class ThemeType(val displayName: String, val startColor: String, val endColor: String) {
        // Constants are persisted by name, so renaming one makes stored selections fall back to
        // DEFAULT. The declaration order is also the list order and index used by the selection
        // dialog.
        DEFAULT("默认主题", "#667eea", "#764ba2"),
        OCEAN("海洋主题", "#2196F3", "#21CBF3"),
        SUNSET("日落主题", "#FF6B6B", "#FFD93D"),
        FOREST("森林主题", "#4ECDC4", "#44A08D"),
        PURPLE("紫色主题", "#A445B2", "#D41872"),
        MINIMAL("简约主题", "#6c5ce7", "#a29bfe")
    }
    
    /**
     * 获取当前主题
     */
    fun getCurrentTheme(): ThemeType {
        val themeName = preferences.getString(KEY_CURRENT_THEME, ThemeType.DEFAULT.name)
        return try {
            // A missing key yields DEFAULT's name, and an unknown stored name makes valueOf throw,
            // which is caught, so this lookup never fails.
            ThemeType.valueOf(themeName ?: ThemeType.DEFAULT.name)
        } catch (e: IllegalArgumentException) {
            ThemeType.DEFAULT
        }
    }
    
    /**
     * 设置主题
     */
    fun setTheme(theme: ThemeType) {
        preferences.edit()
            .putString(KEY_CURRENT_THEME, theme.name)
            .apply()
        // The listener runs right after apply(). getCurrentTheme called from it already sees the
        // new value, because apply() updates the in-memory map before writing to disk.
        listener?.onThemeChanged(theme)
    }
    
    /**
     * 设置动态背景开关
     */
    fun setDynamicBackgroundEnabled(enabled: Boolean) {
        preferences.edit()
            .putBoolean(KEY_DYNAMIC_BACKGROUND, enabled)
            .apply()
        listener?.onDynamicBackgroundToggled(enabled)
    }
    
    /**
     * 设置主题变化监听器
     */
    private var listener: OnThemeChangeListener? = null
    
    fun setOnThemeChangeListener(listener: OnThemeChangeListener?) {
        this.listener = listener
    }
    
    /**
     * 获取动态背景开关状态
     */
    fun isDynamicBackgroundEnabled(): Boolean {
        // Defaults to true when the key has never been written.
        return preferences.getBoolean(KEY_DYNAMIC_BACKGROUND, true)
    }
    
  
    /**
     * 创建动态背景
     */
    fun createDynamicBackground(level: Int, theme: ThemeType): GradientDrawable {
        if (!isDynamicBackgroundEnabled()) {
            return createGradientBackground(theme)
        }
        
        // A fresh drawable is built on each call, so callers can mutate or assign it without
        // affecting other views.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        
        // 根据等级调整颜色透明度
        val alpha = minOf(255, level * 5 + 180) // 等级越高，透明度越低，颜色越鲜艳
        
        val startColor = Color.parseColor(theme.startColor)
        val endColor = Color.parseColor(theme.endColor)
        
        // 应用透明度
        val adjustedStartColor = Color.argb(
            alpha,
            Color.red(startColor),
            Color.green(startColor),
            Color.blue(startColor)
        )
        
        val adjustedEndColor = Color.argb(
            alpha,
            Color.red(endColor),
            Color.green(endColor),
            Color.blue(endColor)
        )
        
        gradientDrawable.colors = intArrayOf(adjustedStartColor, adjustedEndColor)
        
        // 添加径向渐变效果
        if (level >= 10) {
            gradientDrawable.gradientRadius = 400f
            gradientDrawable.gradientType = GradientDrawable.RADIAL_GRADIENT
        }
        
        return gradientDrawable
    }
    
    /**
     * 创建静态渐变背景
     */
    fun createGradientBackground(theme: ThemeType): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        gradientDrawable.colors = intArrayOf(
            Color.parseColor(theme.startColor),
            Color.parseColor(theme.endColor)
        )
        return gradientDrawable
    }
    
    /**
     * 显示主题选择对话框
     */
    fun showThemeSelectionDialog() {
        val allThemes = getAllThemes()
        val themeNames = allThemes.map { it.displayName }.toTypedArray()
        // Works as the list index because getAllThemes returns the entries in declaration order,
        // which matches ordinal.
        val currentIndex = getCurrentTheme().ordinal
        
        AlertDialog.Builder(context)
            .setTitle("选择主题")
            .setSingleChoiceItems(themeNames, currentIndex) { dialog, which ->
                val selectedTheme = allThemes[which]
                // Selecting an item saves and notifies immediately and closes the dialog; there is
                // no confirm step.
                setTheme(selectedTheme)
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * 获取所有可用主题
     */
    fun getAllThemes(): Array<ThemeType> {
        return ThemeType.entries.toTypedArray()
    }
    
    /**
     * 显示动态背景设置对话框
     */
    fun showDynamicBackgroundDialog() {
        val currentValue = isDynamicBackgroundEnabled()
        
        AlertDialog.Builder(context)
            .setTitle("动态背景")
            .setMessage("动态背景会根据您的用户等级调整背景效果，等级越高效果越炫酷！")
            .setPositiveButton(if (currentValue) "关闭" else "开启") { _, _ ->
                setDynamicBackgroundEnabled(!currentValue)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * 主题变化监听器接口
     */
    interface OnThemeChangeListener {
        fun onThemeChanged(theme: ThemeType)
        fun onDynamicBackgroundToggled(enabled: Boolean)
    }
}
