/*
 * Shows toasts with a custom inflated layout styled by type. Success, error, warning, info and
 * custom each pick a background colour, text colour and icon. An instance builds one Toast and
 * view in its constructor. Optional setters record overrides, and each show sets the text and
 * duration and re-applies the style, with the recorded background colour and icon winning over the
 * type's own. The static helpers build a fresh instance for every call, so overrides never carry
 * between those calls.
 */
package com.talvatec.live.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.talvatec.live.R
import kotlin.math.roundToInt

/**
 * Toast工具类，支持多种样式
 * 
 * 使用示例：
 * ```
 * ToastUtil.info(context, "这是一条信息")
 * ```
 */
class ToastUtil(context: Context) {
    
    /**
     * Created in init. Every method that touches it is null-guarded.
     */
    private var toast: Toast? = null
    /**
     * The lateinit views are assigned by init during construction, so they are ready before any
     * public method runs.
     */
    private lateinit var view: View
    private lateinit var iconView: ImageView
    private lateinit var messageView: TextView
    // Set through setBackgroundColor / setIcon; they win over the type's own.
    private var customBackgroundColor: Int? = null
    /**
     * Null means use the type's icon, and 0 hides the icon on every later show.
     */
    private var customIconResId: Int? = null
    
    /**
     * CUSTOM gets a dark neutral background with the info icon.
     */
    enum class ToastType {
        SUCCESS, ERROR, WARNING, INFO, CUSTOM
    }
    
    init {
        // The property initializers above run before this block, so toast is already null when
        // init checks it.
        init(context)

    }
    
    private fun init(context: Context) {
        if (toast != null) {
            toast?.cancel()
        }
        
        val appContext = context.applicationContext
        // The application context keeps the toast from holding an activity. The y offset of 100 is
        // in raw pixels, not dp.
        toast = Toast(appContext).apply {
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 100)
        }
        
        val inflater = LayoutInflater.from(appContext)
        // It is inflated without a parent, so the root element's layout_ attributes are not
        // applied.
        view = inflater.inflate(R.layout.custom_toast_layout, null)
        
        messageView = view.findViewById(R.id.toast_message)
        iconView = view.findViewById(R.id.toast_icon)
        
        toast?.view = view
    }
    
    fun setAnimation(@StyleRes style: Int) {

        if (toast != null) toast?.view = view
    }

    /**
     * The colour shows right away, but applyStyle replaces the background on show; the stored
     * value is what survives, drawn with rounded corners and a stroke.
     */
    fun setBackgroundColor(@ColorInt colorInt: Int) {
        customBackgroundColor = colorInt
        view.setBackgroundColor(colorInt)
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        toast?.setGravity(gravity, xOffset, yOffset)
    }

    fun setTextStyle(style: Int, size: Float) {
        // style is a Typeface style constant such as Typeface.BOLD. The textSize setter interprets
        // size as sp.
        messageView.typeface = Typeface.defaultFromStyle(style)
        messageView.textSize = size
    }
    
    /**
     * 设置自定义图标
     * @param iconResId 图标资源ID
     */
    fun setIcon(@DrawableRes iconResId: Int) {
        // It is stored so that applyStyle keeps it over the type's icon on every later show.
        customIconResId = iconResId
        if (iconResId != 0) {
            iconView.setImageResource(iconResId)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }
    
    /**
     * 显示普通提示
     * @param message 提示信息
     */
    fun show(message: String?) {
        // The default is the INFO style with the long duration.
        show(message, ToastType.INFO, Toast.LENGTH_LONG)
    }
    
    /**
     * 显示指定类型的提示
     * @param message 提示信息
     * @param type 提示类型
     */
    fun show(message: String?, type: ToastType) {
        show(message, type, Toast.LENGTH_LONG)
    }
    
    /**
     * 显示指定类型和时长的提示
     * @param message 提示信息
     * @param type 提示类型
     * @param duration 显示时长
     */
    fun show(message: String?, type: ToastType, duration: Int) {
        // Nothing happens if no toast exists. A duration of 0, which equals LENGTH_SHORT, keeps
        // the current duration; any value other than LENGTH_LONG, e.g. 5, becomes short.
        toast?.let { currentToast ->
            if (duration != 0) {
                currentToast.duration = if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            }
            messageView.text = message
            // The style is re-applied on every show, so overrides set between shows take effect.
            applyStyle(type)
            currentToast.show()
        }
    }
    
    /**
     * 应用样式
     * @param type 提示类型
     */
    private fun applyStyle(type: ToastType) {
        // It is mutable because a custom icon override may replace the type's choice below.
        var iconRes = 0
        val backgroundColor: Int
        val textColor: Int
        // The 8dp radius gives 24px at density 3.
        val cornerRadius = dpToPx(8f)

        when (type) {
            ToastType.SUCCESS -> {
                backgroundColor = Color.parseColor("#4CAF50")
                textColor = Color.WHITE
                iconRes = R.drawable.ic_success
            }
            ToastType.ERROR -> {
                backgroundColor = Color.parseColor("#F44336")
                textColor = Color.WHITE
                iconRes = R.drawable.ic_error
            }
            ToastType.WARNING -> {
                backgroundColor = Color.parseColor("#FF9800")
                textColor = Color.BLACK
                iconRes = R.drawable.ic_warning
            }
            ToastType.INFO -> {
                backgroundColor = Color.parseColor("#2196F3")
                textColor = Color.WHITE
                iconRes = R.drawable.ic_info
            }
            ToastType.CUSTOM -> {
                backgroundColor = Color.parseColor("#333333")
                textColor = Color.WHITE
                iconRes = R.drawable.ic_info
            }
        }
        
        // A custom icon of 0 also wins here and ends up hiding the icon.
        customIconResId?.let { iconRes = it }
        val background = GradientDrawable().apply {
            // Only the background can be overridden; the text colour always follows the type.
            setColor(customBackgroundColor ?: backgroundColor)
            setCornerRadius(cornerRadius.toFloat())
            setStroke(dpToPx(1f), Color.parseColor("#40000000"))
        }
        view.background = background
        
        if (iconRes != 0) {
            iconView.setImageResource(iconRes)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
        
        messageView.setTextColor(textColor)
        
        val padding = dpToPx(16f)
        // The 16dp padding on every side replaces whatever padding the layout declared.
        view.setPadding(padding, padding, padding, padding)
    }
    
    /**
     * dp 转 px
     * @param dp dp值
     * @return px值
     */
    private fun dpToPx(dp: Float): Int {
        // This uses the inflated view's context, which is the application context, so the density
        // matches the device display.
        val density = view.context.resources.displayMetrics.density
        return (dp * density).roundToInt()
    }
    
    companion object {
        private fun dpToPx(context: Context, dp: Float): Int {
            return (dp * context.resources.displayMetrics.density).roundToInt()
        }

        /**
         * 显示成功提示
         * @param context 上下文
         * @param message 提示信息
         */
        @JvmStatic
        fun success(context: Context, message: String?) {
            // Every call inflates its own layout and Toast, so earlier setter overrides don't
            // apply here.
            ToastUtil(context).show(message, ToastType.SUCCESS)
        }
        
        /**
         * 显示错误提示
         * @param context 上下文
         * @param message 提示信息
         */
        @JvmStatic
        fun error(context: Context, message: String?) {
            ToastUtil(context).show(message, ToastType.ERROR)
        }
        
        /**
         * 显示警告提示
         * @param context 上下文
         * @param message 提示信息
         */
        @JvmStatic
        fun warning(context: Context, message: String?) {
            ToastUtil(context).show(message, ToastType.WARNING)
        }
        
        /**
         * 显示信息提示
         * @param context 上下文
         * @param message 提示信息
         */
        @JvmStatic
        fun info(context: Context, message: String?) {
            ToastUtil(context).show(message, ToastType.INFO)
        }
        
        /**
         * 显示成功提示（资源字符串）
         * @param context 上下文
         * @param messageResId 提示信息资源ID
         */
        @JvmStatic
        fun success(context: Context, @StringRes messageResId: Int) {
            // The string is resolved with the caller's context, then this delegates to the String
            // overload.
            success(context, context.getString(messageResId))
        }
        
        /**
         * 显示错误提示（资源字符串）
         * @param context 上下文
         * @param messageResId 提示信息资源ID
         */
        @JvmStatic
        fun error(context: Context, @StringRes messageResId: Int) {
            error(context, context.getString(messageResId))
        }
        
        /**
         * 显示警告提示（资源字符串）
         * @param context 上下文
         * @param messageResId 提示信息资源ID
         */
        @JvmStatic
        fun warning(context: Context, @StringRes messageResId: Int) {
            warning(context, context.getString(messageResId))
        }
        
        /**
         * 显示信息提示（资源字符串）
         * @param context 上下文
         * @param messageResId 提示信息资源ID
         */
        @JvmStatic
        fun info(context: Context, @StringRes messageResId: Int) {
            info(context, context.getString(messageResId))
        }
    }
}
