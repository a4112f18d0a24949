/*
 * Drives JDWebviewActivity under Robolectric and checks its web view through Robolectric's WebView
 * shadow. It covers which URL is loaded: either one fetched after sign-in, or one passed in the
 * intent together with EXTRA_SKIP_FETCH. It also checks how messages sent to the JSAndroidBridge
 * interface become toasts, title changes or closing, how back and the exit button behave, and how
 * load errors are retried. Each test builds its own activity, and most call settle() after an
 * action before asserting.
 */
package com.talvatec.live.activity.home

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talvatec.live.AppTest
import com.talvatec.live.widgets.LoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JDWebviewActivityTest : AppTest() {

    /**
     * Every check reads the web view through binding, so binding must be non-null, which the tests
     * rely on once setup() has run.
     */
    private fun web(page: JDWebviewActivity): WebView = page.binding!!.webviewVideo

    @Test
    fun loadsTheFetchedMallUrl() {
        // Without signIn(), as the next test shows, the fetch ends in an error toast; here the
        // expected URL carries the user code EX1001.
        signIn()
        val page = Robolectric.buildActivity(JDWebviewActivity::class.java).setup().get()
        settle()
        // lastLoadedUrl is the URL most recently passed to loadUrl on the shadowed view.
        assertEquals(server.url + "h5/mall?user=EX1001", shadowOf(web(page)).lastLoadedUrl)
    }

    @Test
    fun aFetchErrorIsShown() {
        // With no sign-in the fetch fails, and the only check is the toast carrying the error
        // message.
        Robolectric.buildActivity(JDWebviewActivity::class.java).setup()
        settle()
        assertEquals("京东商城失败：jdBaseUrl empty", latestToast())
    }

    @Test
    fun givenPageBridgeBackAndExit() {
        // EXTRA_SKIP_FETCH makes the page load EXTRA_LOAD_URL directly, which is already visible
        // right after setup() with no settle().
        val intent = Intent(app, JDWebviewActivity::class.java)
            .putExtra(JDWebviewActivity.EXTRA_LOAD_URL, server.url + "h5/home")
            .putExtra(JDWebviewActivity.EXTRA_SKIP_FETCH, true)
        val page = Robolectric.buildActivity(JDWebviewActivity::class.java, intent).setup().get()
        assertEquals(server.url + "h5/home", shadowOf(web(page)).lastLoadedUrl)

        // The bridge is taken from the shadow's registered JavaScript interfaces and called
        // directly, as page script would call it, with an action name and a JSON string.
        val bridge = shadowOf(web(page)).getJavascriptInterface("JSAndroidBridge") as JDWebviewActivity.JsAndroidBridge
        bridge.handleJSBridgeMessage("showToast", """{"message":"你好"}""")
        settle()
        assertEquals("你好", latestToast())
        bridge.handleJSBridgeMessage("updateTitle", """{"title":"积分商城"}""")
        settle()
        assertEquals("积分商城", page.binding!!.tvTitle.text.toString())
        // An action the bridge does not know is reported by name, and text that is not JSON gives
        // a format-error toast instead of an exception.
        bridge.handleJSBridgeMessage("pay", "{}")
        settle()
        assertEquals("未知JS操作: pay", latestToast())
        bridge.handleJSBridgeMessage("showToast", "not json")
        settle()
        assertEquals("JSBridge数据格式错误", latestToast())

        // With the shadow reporting a history, back goes back once inside the web view and does
        // not close the screen.
        shadowOf(web(page)).setCanGoBack(true)
        @Suppress("DEPRECATION") page.onBackPressed()
        assertEquals(1, shadowOf(web(page)).goBackInvocations)
        page.binding!!.btnExit.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun onlyAFailedPageIsRetriedAndTheSpinnerEndsWithTheScreen() {
        val intent = Intent(app, JDWebviewActivity::class.java)
            .putExtra(JDWebviewActivity.EXTRA_LOAD_URL, server.url + "h5/home")
            .putExtra(JDWebviewActivity.EXTRA_SKIP_FETCH, true)
        val screen = Robolectric.buildActivity(JDWebviewActivity::class.java, intent).setup()
        val view = web(screen.get())
        val client = shadowOf(view).webViewClient
        // timeout(page) reports ERROR_TIMEOUT to the page's own WebViewClient, for the main frame
        // when page is true and for an image sub-resource when it is false.
        fun timeout(page: Boolean) = client.onReceivedError(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url + if (page) "h5/home" else "img/slow.png")
            override fun isForMainFrame() = page
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_TIMEOUT
            override fun getDescription() = "timeout"
        })
        // A failed sub-resource must cause neither a reload nor a toast; only the main-frame
        // failure triggers exactly one reload and one retry toast.
        timeout(page = false)
        assertEquals(0, shadowOf(view).reloadInvocations)
        assertEquals(0, ShadowToast.shownToastCount())
        timeout(page = true)
        assertEquals(1, shadowOf(view).reloadInvocations)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("网络超时，正在重试...", latestToast())

        // The spinner runs on its own thread. Threads are snapshotted before onPageStarted, and
        // after a short sleep the one new thread whose stack is inside LoadingView is taken as the
        // spinner.
        val before = Thread.getAllStackTraces().keys
        client.onPageStarted(view, server.url + "h5/home", null)
        Thread.sleep(50)
        val spinner = Thread.getAllStackTraces().keys.filter { t -> t !in before && t.stackTrace.any { it.className == LoadingView::class.java.name } }
        assertEquals(1, spinner.size)
        // Destroying the screen must end that thread; join waits up to one second before the
        // liveness check.
        screen.pause().stop().destroy()
        spinner.single().join(1000)
        assertFalse(spinner.single().isAlive)
    }

    @Test
    fun closePageFromTheBridge() {
        val intent = Intent(app, JDWebviewActivity::class.java)
            .putExtra(JDWebviewActivity.EXTRA_LOAD_URL, server.url + "h5/home")
            .putExtra(JDWebviewActivity.EXTRA_SKIP_FETCH, true)
        val page = Robolectric.buildActivity(JDWebviewActivity::class.java, intent).setup().get()
        (shadowOf(web(page)).getJavascriptInterface("JSAndroidBridge") as JDWebviewActivity.JsAndroidBridge)
            .handleJSBridgeMessage("closePage", "{}")
        // closePage from the bridge finishes the activity once the work it posts has run.
        settle()
        assertTrue(page.isFinishing)
    }
}
