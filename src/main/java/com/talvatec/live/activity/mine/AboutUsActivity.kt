/*
 * Shows the app name and installed version, and opens the user agreement and privacy policy URLs
 * from the cached API config in HtmlContentActivity. A blank URL shows a "not configured" toast
 * instead of opening an empty page.
 */
package com.talvatec.live.activity.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.activity.home.HtmlContentActivity
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.util.ToastUtil

/**
 * 关于我们：应用名称、版本号与协议链接。
 */
class AboutUsActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_about_us

    override fun initView() {
        // versionName can be null, and orEmpty passes "" into the format string instead.
        val version = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        findViewById<TextView>(R.id.tv_app_name).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.app_about_version_format, version)
        // The config is read once here, so the click handlers use the URLs cached at the moment
        // the screen opened.
        val config = AppCacheManager.getInstance(this).getApiConfig()
        findViewById<View>(R.id.tv_user_agreement).setOnClickListener { openPolicy("用户协议", config.userAgreement) }
        findViewById<View>(R.id.item_privacy).setOnClickListener { openPolicy("隐私政策", config.privacyPolicy) }
    }

    override fun initData() {}

    private fun openPolicy(title: String, url: String) {
        // isBlank covers both empty and whitespace-only URLs.
        if (url.isBlank()) {
            ToastUtil.info(this, getString(R.string.compliance_link_not_configured))
            return
        }
        startActivity(Intent(this, HtmlContentActivity::class.java).putExtra("title", title).putExtra("url", url))
    }
}
