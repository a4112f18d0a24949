/*
 * Shows a web page in a WebView under a toolbar, taking the title and address from the intent
 * extras "title" and "url".
 */
package com.talvatec.live.activity.home

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity

/**
 * 网页内容页：extra "title" 为标题，"url" 为地址。
 */
class HtmlContentActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_html_content

    override fun initView() {
        findViewById<MaterialToolbar>(R.id.toolbar).title =
            intent.getStringExtra("title") ?: getString(R.string.h5_content_default_title)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // With a client set, links open inside this WebView rather than being handed to
            // another app.
            webViewClient = WebViewClient()
            // A missing url extra is passed as an empty string, not null.
            loadUrl(intent.getStringExtra("url").orEmpty())
        }
    }
}
