/*
 * Base activity that builds its content view from the generic VB argument, then runs subclass
 * setup in a fixed order. onCreate restores font scaling and reflectively calls the binding
 * class's static inflate. If that fails, it inflates getLayoutRes() and tries the static bind on
 * it. Once content is set, it configures the system bars, calls initView, styles a toolbar with id
 * toolbar if one exists, and calls initData. Inline helpers let subclasses inflate or bind a
 * binding explicitly.
 */
package com.talvatec.live.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talvatec.live.R
import com.talvatec.live.util.FontScaleCompat
import com.talvatec.live.util.SystemBarUtils
import com.talvatec.live.util.applyAppToolbarStyle
import com.google.android.material.appbar.MaterialToolbar
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Stays null when neither reflection path succeeds, for example when inflate fails and
     * getLayoutRes() returns 0.
     */
    var binding: VB? = null

    private fun applyAppToolbarStyleIfPresent() {
        // Does nothing when the layout has no toolbar id or that view is not a MaterialToolbar.
        val toolbar = findViewById<View>(R.id.toolbar) as? MaterialToolbar ?: return
        toolbar.applyAppToolbarStyle(this)
    }

    /**
     * Open so subclasses can change system bar handling; it runs after the content view is set and
     * before initView.
     */
    open fun setupAppStatusBar() {
        SystemBarUtils.configureAppWindow(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(FontScaleCompat.wrap(newBase))
    }

    /**
     * This VB shadows the class parameter, so any binding type can be produced; the result of
     * rootOf becomes the content view.
     */
    inline fun <VB> inflateBinding(
        crossinline inflate: (LayoutInflater) -> VB,
        rootOf: (VB) -> View,
    ): VB {
        val vb = inflate(layoutInflater)
        setContentView(rootOf(vb))
        return vb
    }

    inline fun <VB> bindContent(bind: (View) -> VB): VB {
        // Binds against the android.R.id.content frame, so it only finds views after a content
        // view has been set.
        return bind(findViewById(android.R.id.content))
    }

    inline fun <VB> withContentBinding(
        bind: (View) -> VB,
        block: VB.() -> Unit,
    ) {
        bindContent(bind).block()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FontScaleCompat.restore(this)
        super.onCreate(savedInstanceState)

        // 通过反射获取类上的泛型 VB
        var bindingInflated = false
        // genericSuperclass is a ParameterizedType only when the concrete class directly extends
        // BaseActivity<X>; with an intermediate subclass, both reflection paths are skipped.
        val superClass = javaClass.genericSuperclass
        if (superClass is ParameterizedType) {
            val type = superClass.actualTypeArguments.getOrNull(0)
            if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                try {
                    // Generated ViewBinding classes expose a static inflate(LayoutInflater), so
                    // invoke gets a null receiver.
                    val inflateMethod = type.getMethod("inflate", LayoutInflater::class.java)
                    @Suppress("UNCHECKED_CAST")
                    binding = inflateMethod.invoke(null, layoutInflater) as VB
                    setContentView(binding!!.root)
                    bindingInflated = true
                } catch (e: Exception) {
                    // 如果反射失败，则降级使用普通的 layout
                }
            }
        }
        // If getLayoutRes() is also 0, no content view is set here.
        if (!bindingInflated && getLayoutRes() != 0) {
            // 降级：没有 ViewBinding 时使用布局资源
            val view = View.inflate(this, getLayoutRes(), null)
            setContentView(view)
            if (superClass is ParameterizedType) {
                val type = superClass.actualTypeArguments.getOrNull(0)
                if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                    try {
                        // The static bind(View) wraps the already inflated layout, and any failure
                        // is swallowed, leaving binding null.
                        val bindMethod = type.getMethod("bind", View::class.java)
                        @Suppress("UNCHECKED_CAST")
                        binding = bindMethod.invoke(null, view) as VB
                    } catch (e: Exception) {
                        // 忽略
                    }
                }
            }
        }
        // initView runs after the content exists, and toolbar styling runs between initView and
        // initData.
        setupAppStatusBar()
        initView()
        applyAppToolbarStyleIfPresent()
        initData()
    }

    abstract fun getLayoutRes(): Int
    abstract fun initView()
    abstract fun initData()

    fun showLoadingDialog() {
    }

    fun closeLoadingDialog() {
    }
}
