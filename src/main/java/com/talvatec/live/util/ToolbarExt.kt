/*
 * Gives a toolbar binding and a bare MaterialToolbar the same entry point to
 * CommonToolbarHelper.applyDefaultStyle, so every screen gets identical toolbar styling.
 */
package com.talvatec.live.util

import androidx.appcompat.app.AppCompatActivity
import com.talvatec.live.databinding.LayoutCommonMaterialToolbarBinding
import com.talvatec.live.utils.CommonToolbarHelper
import com.google.android.material.appbar.MaterialToolbar

/**
 * Exposes the binding's toolbar view under this name, and the binding overload below styles it
 * through this property.
 */
val LayoutCommonMaterialToolbarBinding.materialToolbar: MaterialToolbar
    get() = toolbar

/**
 * 统一应用内 Material Toolbar 视觉风格。
 */
fun LayoutCommonMaterialToolbarBinding.applyAppToolbarStyle(activity: AppCompatActivity) {
    CommonToolbarHelper.applyDefaultStyle(activity, materialToolbar)
}

/**
 * 直接对 MaterialToolbar 生效（不依赖 binding 生成类型）。
 */
fun MaterialToolbar.applyAppToolbarStyle(activity: AppCompatActivity) {
    CommonToolbarHelper.applyDefaultStyle(activity, this)
}
