/*
 * Base fragment that creates its view from the generic VB argument, then runs subclass setup once
 * the view exists. onCreateView reflectively calls the binding's static inflate(LayoutInflater,
 * ViewGroup, Boolean), and otherwise inflates getLayoutRes(). If binding is still null,
 * onViewCreated tries the static bind(View) on the returned view, then calls initView and
 * initData. Because onDestroyView clears binding, it is non-null only between view creation and
 * destruction.
 */
package com.talvatec.live.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    /**
     * ViewBinding 实例
     * 在 onDestroyView() 后必须置 null，避免 Fragment 视图销毁后仍持有 View 引用（若有其它成员引用 binding 会泄漏）
     */
    var binding: VB? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var inflatedFromBinding = false
        // This is a ParameterizedType only when the concrete fragment directly extends
        // BaseFragment<X>.
        val superClass = javaClass.genericSuperclass
        if (superClass is ParameterizedType) {
            val type = superClass.actualTypeArguments.getOrNull(0)
            if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                try {
                    // Boolean::class.java is the primitive boolean type, which matches the
                    // generated signature; passing false leaves attaching the view to the fragment
                    // manager.
                    val inflateMethod = type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    @Suppress("UNCHECKED_CAST")
                    binding = inflateMethod.invoke(null, inflater, container, false) as VB
                    inflatedFromBinding = true
                } catch (e: Exception) {
                    // 忽略
                }
            }
        }
        return if (inflatedFromBinding) {
            // A clickable root consumes touches, so they do not fall through to views beneath this
            // fragment.
            binding?.root?.isClickable = true
            binding?.root
        } else if (getLayoutRes() != 0) {
            // On this path binding is filled later, by bind in onViewCreated.
            inflater.inflate(getLayoutRes(), container, false)
        } else {
            // Reached when both reflection and the layout id give nothing; the result is then
            // normally null, so the fragment has no view and onViewCreated is not called.
            binding?.root?.isClickable = true
            binding?.root
        }
    }

    /** 取消 Fragment 视图时清空 binding，避免泄漏并与视图绑定周期一致 */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped when the inflate path already set binding.
        if (binding == null) {
            val superClass = javaClass.genericSuperclass
            if (superClass is ParameterizedType) {
                val type = superClass.actualTypeArguments.getOrNull(0)
                if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                    try {
                        val bindMethod = type.getMethod("bind", View::class.java)
                        @Suppress("UNCHECKED_CAST")
                        binding = bindMethod.invoke(null, view) as VB
                    } catch (e: Exception) {
                        // 忽略
                    }
                }
            }
        }
        // Runs after the bind attempt, so initView can use binding whenever either path succeeded.
        initView()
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
