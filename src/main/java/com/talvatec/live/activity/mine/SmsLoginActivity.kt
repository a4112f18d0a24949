/*
 * Inflates activity_sms_login and nothing else; both init hooks are empty.
 */
package com.talvatec.live.activity.mine

import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity

/**
 * 短信登录页（登录已合并到 [LoginActivity]，此页只保留布局）。
 */
class SmsLoginActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_sms_login

    override fun initView() {}

    override fun initData() {}
}
