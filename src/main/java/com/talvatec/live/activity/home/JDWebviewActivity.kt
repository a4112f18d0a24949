/*
 * Hosts a mall page in a WebView and links that page to native code. The URL comes either from
 * intent extras or from an asynchronous fetch through AppCacheManager. initView sets up the
 * WebView settings, a chrome client for dialogs, permissions and file choosing, the
 * JSAndroidBridge interface and a WebViewClient, and initData then picks and loads the URL. One
 * second after each page finishes, three scripts are injected: a bridge shim, a media-sizing
 * script and a bottom safe-area script that reads navigationBarInset, which the window-insets
 * listener keeps current. Page calls to WebViewJavascriptBridge.callHandler pass through
 * JsAndroidBridge into processJSBridgeMessage, which dispatches them by handler name.
 */
package com.talvatec.live.activity.home

import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.ActivityJdWebviewBinding
import com.talvatec.live.utils.WebViewFileChooserHelper

import java.io.ByteArrayInputStream

import org.json.JSONException
import org.json.JSONObject

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 京东商城WebView页面。
 */
class JDWebviewActivity : BaseActivity<ActivityJdWebviewBinding>() {
    /**
     * Built with the activity and TAG when the field is initialised; the chrome client hands both
     * permission requests and file-chooser requests to it, and onDestroy releases it before the
     * WebView is destroyed.
     */
    private val fileChooserHelper = WebViewFileChooserHelper(this, TAG)

    private val communicationType: String = "1"

    /**
     * Bottom navigation-bar inset from the last insets dispatch. It stays 0 until the first
     * dispatch, and while it is 0 or less injectSafeAreaScript does nothing. The same number is
     * written into the page as a CSS px value.
     */
    private var navigationBarInset = 0

    companion object {
        /**
         * Preset URL extra, read only when EXTRA_SKIP_FETCH is true and the trimmed value is
         * non-empty.
         */
        const val EXTRA_LOAD_URL = "extra_load_url"

        /**
         * Boolean extra that defaults to false, in which case the URL is always fetched.
         */
        const val EXTRA_SKIP_FETCH = "extra_skip_fetch"

        private const val TAG = "JDWebviewActivity"
    }


    /**
     * The listener returns true, which consumes every long press, so the WebView's own long-press
     * handling never runs.
     */
    private fun applyWebViewTouchCompat(webView: WebView) {
        webView.isLongClickable = false
        webView.isHapticFeedbackEnabled = false
        webView.setOnLongClickListener { true }
    }

    /**
     * Sets the cached mall URI to an empty string and then asks AppCacheManager for a new one.
     * Both callbacks switch to the UI thread before touching views. A success that arrives after
     * the activity has begun finishing is dropped, and an error shows the message in a toast.
     */
    private fun fetchAndLoadMallUrl() {
        val appCache = AppCacheManager.getInstance(this).apply {
            setJDUri("")
        }
        appCache.fetchJDUrl(object : AppCacheManager.FetchJDUrlCallback {
            override fun onSuccess(url: String) {
                runOnUiThread {
                    // The fetch can outlive the activity, and onDestroy destroys the WebView, so
                    // loading after finish would target a destroyed view.
                    if (isFinishing) return@runOnUiThread
                    loadMallUrl(url)
                }
            }

            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(this@JDWebviewActivity, "京东商城失败：$message", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun handleClosePage() {
        runOnUiThread {
            finish()
        }
    }

    /**
     * optString returns an empty string for a missing key, so a missing or empty message shows
     * nothing.
     */
    private fun handleShowToast(data: JSONObject) {
        val message = data.optString("message")
        if (message.isNotEmpty()) {
            showToast(message)
        }
    }

    private fun handleUnknownJSHandler(handlerName: String, data: JSONObject) {
        showToast("未知JS操作: $handlerName")
    }

    /**
     * Same empty-string guard as handleShowToast; the title view is written on the UI thread
     * because bridge calls arrive on a background thread.
     */
    private fun handleUpdateTitle(data: JSONObject) {
        val title = data.optString("title")
        if (title.isNotEmpty()) {
            runOnUiThread {
                binding!!.tvTitle.text = title
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_jd_webview

    /**
     * Defines window.WebViewJavascriptBridge only when the page lacks one. callHandler stringifies
     * object data and forwards it to the JSAndroidBridge object registered in
     * setupJavaScriptInterfaces, e.g. callHandler('updateTitle', {title:'A'}) becomes
     * handleJSBridgeMessage('updateTitle', '{"title":"A"}'). Non-object data is passed unchanged,
     * so a plain non-JSON string ends in the JSONException branch. responseCallback is never
     * invoked, and registerHandler only logs.
     */
    private fun injectCommunicationSupport() {
        val communicationJs = """
            (function() {
                try {
                    console.log('开始注入通信支持代码');
                    if (typeof WebViewJavascriptBridge === 'undefined') {
                        window.WebViewJavascriptBridge = {
                            callHandler: function(handlerName, data, responseCallback) {
                                if (window.JSAndroidBridge && window.JSAndroidBridge.handleJSBridgeMessage) {
                                    var dataStr = typeof data === 'object' ? JSON.stringify(data) : data;
                                    window.JSAndroidBridge.handleJSBridgeMessage(handlerName, dataStr);
                                } else {
                                    console.log('JSAndroidBridge not available');
                                }
                            },
                            registerHandler: function(handlerName, callback) {
                                console.log('Register handler: ' + handlerName);
                            }
                        };
                        console.log('JavaScript Bridge支持已注入');
                    }
                } catch (e) {
                    console.log('通信支持注入错误: ' + e);
                }
            })();
        """.trimIndent()

        binding!!.webviewVideo.evaluateJavascript(communicationJs, null)
    }

    /**
     * Sizes only the video and iframe elements present when the script runs; elements added later
     * keep their own styles.
     */
    private fun injectPageCleanupScript() {
        val cleanupJs = """
        (function() {
            var videos = document.getElementsByTagName('video');
            for (var j = 0; j < videos.length; j++) {
                videos[j].style.width = '100%';
                videos[j].style.height = 'auto';
            }
            var iframes = document.getElementsByTagName('iframe');
            for (var k = 0; k < iframes.length; k++) {
                iframes[k].style.width = '100%';
                iframes[k].style.height = 'auto';
            }
            console.log('页面清理脚本执行完成');
        })()
    """.trimIndent()

        binding!!.webviewVideo.evaluateJavascript(cleanupJs, null)
    }

    /**
     * Sets the CSS variable and body bottom padding, then moves fixed elements whose class
     * contains one of the listed fragments and whose computed bottom is zero. For an inset of 48,
     * a fixed footer at bottom 0px gets bottom 48px. On a second run that footer no longer
     * matches, and the padding is set to the same value again.
     */
    private fun injectSafeAreaScript() {
        val inset = navigationBarInset
        if (inset <= 0) return
        val safeAreaJs = """
            (function() {
                try {
                    var inset = '${inset}px';
                    document.documentElement.style.setProperty('--app-safe-area-bottom', inset);
                    document.body.style.paddingBottom = inset;
                    var selectors = '[class*="tab"], [class*="Tab"], [class*="footer"], [class*="Footer"], [class*="bottom"], [class*="Bottom"]';
                    var nodes = document.querySelectorAll(selectors);
                    for (var i = 0; i < nodes.length; i++) {
                        var style = window.getComputedStyle(nodes[i]);
                        if (style.position === 'fixed' && (style.bottom === '0px' || style.bottom === '0')) {
                            nodes[i].style.bottom = inset;
                        }
                    }
                    console.log('safe area bottom applied: ' + inset);
                } catch (e) {
                    console.log('safe area inject error: ' + e);
                }
            })();
        """.trimIndent()
        binding!!.webviewVideo.evaluateJavascript(safeAreaJs, null)
    }

    /**
     * Each load first sets no-cache mode and clears the caches, including disk files because the
     * argument is true. The expression body returns the WebView from apply, which callers ignore.
     */
    private fun loadMallUrl(url: String) = binding!!.webviewVideo.apply {
        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        clearCache(true)
        loadUrl(url)
    }

    /**
     * The payload must parse as a JSON object even for closePage, which ignores it; otherwise a
     * format-error toast is shown. "merchantTransfer" is accepted but does nothing, and any other
     * name falls through to handleUnknownJSHandler.
     */
    private fun processJSBridgeMessage(handlerName: String, jsonString: String) {
        try {
            val data = JSONObject(jsonString)

            when (handlerName) {
                "showToast" -> handleShowToast(data)
                "merchantTransfer" -> { }
                "updateTitle" -> handleUpdateTitle(data)
                "closePage" -> handleClosePage()
                else -> {
                    handleUnknownJSHandler(handlerName, data)
                }
            }

        } catch (e: JSONException) {
            showToast("JSBridge数据格式错误")
        }
    }

    /**
     * The name must match the window.JSAndroidBridge property that the injected shim checks. An
     * added interface becomes visible to page scripts from the next page load.
     */
    private fun setupJavaScriptInterfaces() {
        binding!!.webviewVideo.addJavascriptInterface(JsAndroidBridge(), "JSAndroidBridge")
    }

    /**
     * With decor fitting system windows, content is laid out inside the bars, and a visibility of
     * 0 clears any earlier UI flags.
     */
    private fun setupSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = 0
        // Records the navigation-bar bottom inset and re-injects the safe-area script. The insets
        // are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root) { _: View, insets: WindowInsetsCompat ->
            navigationBarInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            injectSafeAreaScript()
            insets
        }
        // Asks for a dispatch so the listener receives an initial inset value.
        ViewCompat.requestApplyInsets(binding!!.root)
    }

    /**
     * Posts to the UI thread, so it can be called from the bridge's background thread.
     */
    private fun showToast(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With skip set and a preset of "  u  ", "u" is loaded directly. With skip set but a preset of
     * spaces only, or with skip unset, the URL is fetched instead.
     */
    override fun initData() {
        val skipFetch = intent.getBooleanExtra(EXTRA_SKIP_FETCH, false)
        val preset = intent.getStringExtra(EXTRA_LOAD_URL)?.trim()
        if (skipFetch && !preset.isNullOrEmpty()) {
            loadMallUrl(preset)
            return
        }
        fetchAndLoadMallUrl()
    }

    override fun initView() {
        setupSystemBars()
        binding!!.btnExit.setOnClickListener { finish() }
        applyWebViewTouchCompat(binding!!.webviewVideo)
        binding!!.webviewVideo.settings.apply {
            // 基本设置
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            defaultTextEncodingName = "utf-8"
            mediaPlaybackRequiresUserGesture = false
            // Matches the no-cache mode that loadMallUrl sets again before every load.
            cacheMode = WebSettings.LOAD_NO_CACHE

            // 启用数据库存储
            setDatabaseEnabled(true)
            // 启用地理位置
            setGeolocationEnabled(true)
            // 允许文件访问
            allowFileAccess = true
            allowContentAccess = true

            // 不加载混合内容（HTTPS 页面中的 HTTP 资源）
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

            // 设置用户代理
            userAgentString = "$userAgentString MyApp/1.0"
        }

        binding!!.webviewVideo.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }

            // Returning true tells the WebView that the app handles the alert. The page script
            // waits until result is confirmed, and the dialog is non-cancelable so the only way
            // out is the button that confirms it.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                AlertDialog.Builder(this@JDWebviewActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                    .setCancelable(false)
                    .show()
                return true
            }

            // OK resolves the page's confirm() as true and Cancel resolves it as false; because
            // the dialog cannot be dismissed, one of the two always runs.
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                AlertDialog.Builder(this@JDWebviewActivity)
                    .setTitle("确认")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
                    .setCancelable(false)
                    .show()
                return true
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                fileChooserHelper.onPermissionRequest(request)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return fileChooserHelper.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        })

        // 设置JavaScript接口
        setupJavaScriptInterfaces()

        binding!!.webviewVideo.webViewClient = object : WebViewClient() {
            // Hides the loading overlay and shows the WebView. The three scripts run 1000 ms later
            // through view.postDelayed, which runs on the UI thread that evaluateJavascript needs.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                runOnUiThread {
                    binding!!.loadingView.stopLoading()
                    binding!!.loadingView.visibility = View.GONE
                    binding!!.webviewVideo.visibility = View.VISIBLE
                }
                view.postDelayed({
                    injectCommunicationSupport()
                    injectPageCleanupScript()
                    injectSafeAreaScript()
                }, 1000)
            }

            // INVISIBLE rather than GONE keeps the WebView laid out while the overlay is shown.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                runOnUiThread {
                    binding!!.loadingView.visibility = View.VISIBLE
                    binding!!.loadingView.startLoading()
                    binding!!.webviewVideo.visibility = View.INVISIBLE
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only the page itself is retried, not its images or scripts. The deprecated
                // overload below serves older systems; super would call it here a second time.
                if (!request.isForMainFrame) return
                runOnUiThread {
                    // A timeout reloads the page, so each further timeout triggers another reload.
                    // Error codes other than the three listed show no message.
                    when (error.errorCode) {
                        ERROR_TIMEOUT -> {
                            Toast.makeText(this@JDWebviewActivity, "网络超时，正在重试...", Toast.LENGTH_SHORT).show()
                            view.reload()
                        }
                        ERROR_CONNECT -> Toast.makeText(this@JDWebviewActivity, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show()
                        ERROR_FAILED_SSL_HANDSHAKE -> Toast.makeText(this@JDWebviewActivity, "SSL握手失败，请检查网络安全性", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Older systems call only this overload; its handling matches the newer one but
                // has no main-frame filter.
                super.onReceivedError(view, errorCode, description, failingUrl)
                runOnUiThread {
                    when (errorCode) {
                        ERROR_TIMEOUT -> {
                            Toast.makeText(this@JDWebviewActivity, "网络超时，正在重试...", Toast.LENGTH_SHORT).show()
                            view.reload()
                        }
                        ERROR_CONNECT -> Toast.makeText(this@JDWebviewActivity, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show()
                        ERROR_FAILED_SSL_HANDSHAKE -> Toast.makeText(this@JDWebviewActivity, "SSL握手失败，请检查网络安全性", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Requests whose URL contains either listed fragment get an empty text/plain body and
            // never reach the network. Any exception falls through to super, which returns null
            // and lets the WebView load the request normally.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                try {
                    val urlString = request.url.toString()
                    if (urlString.contains("rcgi.video.qq.com") ||
                        urlString.contains("web_report")) {
                        return WebResourceResponse(
                            "text/plain",
                            "UTF-8",
                            ByteArrayInputStream("".toByteArray())
                        )
                    }
                } catch (e: Exception) {
                    // 出错时交由默认处理
                }
                return super.shouldInterceptRequest(view, request)
            }

            // Only status 500 and above shows a toast. The main frame is not checked, so a failing
            // subresource also triggers it.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                val statusCode = errorResponse.statusCode
                runOnUiThread {
                    if (statusCode >= 500) {
                        Toast.makeText(this@JDWebviewActivity, "服务器错误，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is nothing left to go back to.
        if (binding!!.webviewVideo.canGoBack()) {
            binding!!.webviewVideo.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Releases the helper first, then destroys the WebView, and calls super last.
     */
    override fun onDestroy() {
        fileChooserHelper.destroy()
        binding!!.webviewVideo.apply {
            destroy()
        }
        super.onDestroy()
    }

    inner class JsAndroidBridge {
        @JavascriptInterface
        fun handleJSBridgeMessage(handlerName: String, data: String) {
            processJSBridgeMessage(handlerName, data)
        }
    }

}
