package com.talvatec.live

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.NetworkManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * Base of the tests: a fresh server stand-in on a free port per test, the app pointed at it, and
 * the app's singletons cleared so no state crosses tests.
 */
abstract class AppTest {

    lateinit var server: StandInServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val cache: AppCacheManager get() = AppCacheManager.getInstance(app)

    @Before
    fun startServer() {
        for (type in listOf(AppCacheManager::class.java, NetworkManager::class.java,
            com.talvatec.live.utils.UserSigManager::class.java)) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        V2TIMManager.getInstance().logout(null)
        restartServer()
    }

    /** A new server (fresh state, new port) with the app pointed at it; the app's state stays. */
    fun restartServer() {
        server = StandInServer().start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url)
        ApiClient.init(app)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs the main looper until the network answers have been delivered (they arrive on it): until
     * the app's HTTP client has no call in flight and nothing has arrived for [quietRounds] rounds
     * of 20 ms, for 5 s at most.
     */
    fun settle(quietRounds: Int = 8) {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        var rounds = 0
        while (quiet < quietRounds && rounds++ < 250) {
            Thread.sleep(20)
            if (looper.isIdle && callsInFlight() == 0) quiet++ else quiet = 0
            looper.idle()
        }
    }

    /** The calls that Retrofit's OkHttp client (the one ApiClient built) is running now. */
    private fun callsInFlight(): Int {
        val handler = Proxy.getInvocationHandler(ApiClient.getApiService())
        val retrofit = handler.javaClass.declaredFields.first { it.type == Retrofit::class.java }
            .apply { isAccessible = true }.get(handler) as Retrofit
        return (retrofit.callFactory() as OkHttpClient).dispatcher.runningCallsCount()
    }

    /** Installs WeChat on the device as the SDK checks it: its signing certificate and the API level it reports. */
    fun installWeChat() {
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(certificate))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT) }
            }
        })
    }

    fun advance(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Signs in as a seeded user through the server, storing the session as the login screen does. */
    fun signIn(mobile: String = "13800138000", password: String = "123456") {
        val login = ApiClient.getApiService().login(mobile, password, "", 0f, 0f).execute().body()!!
        cache.setToken(login.accessToken)
        cache.setMobile(login.mobile)
        cache.setUserID(login.userID)
        cache.setExchangeID(login.exchangeID)
        cache.setTokenExpire(login.expires)
        cache.setUser(ApiClient.getApiService().getUserInfo("Bearer " + login.accessToken).execute().body())
        cache.setPrivacy(1)
    }

    /** The main screen that [openTab] opened. */
    lateinit var mainScreen: ActivityController<MainActivity>

    /** Leaves the main screen as the user does (back out of the app), before any reply is delivered. */
    fun leaveMainScreen() {
        mainScreen.pause().stop().destroy()
    }

    /** Signs in, opens the main screen and taps the bottom-bar tab [navId] (after the bar's 300 ms debounce). */
    fun openTab(navId: Int, mobile: String = "13800138000", password: String = "123456"): MainActivity {
        signIn(mobile, password)
        mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainScreen.get()
        settle()
        Thread.sleep(350)
        main.binding!!.bottomNavigation.selectedItemId = navId
        settle()
        return main
    }

    /** The texts of the visible TextViews under [root], in layout order. */
    fun texts(root: View): List<String> {
        if (root.visibility != View.VISIBLE) return emptyList()
        val own = if (root is TextView && root.text.isNotEmpty()) listOf(root.text.toString()) else emptyList()
        return own + if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) } else emptyList()
    }

    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** Delivers a WeChat reply the way WeChat does: through the SDK's channel into the app's entry activity. */
    fun deliverWeChatReply(resp: BaseResp, entry: Class<out Activity>) {
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp?appid=wx"
            this.bundle = bundle
        })
        val intent = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(entry, intent).setup()
        settle()
    }

    /** Pulls a SwipeRefreshLayout down: the spinner shows and its listener runs. */
    fun pullToRefresh(layout: SwipeRefreshLayout) {
        layout.isRefreshing = true
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
    }

    /** Lays a list out at full height so every row is bound, and returns the rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Text of the latest toast, plain or the app's styled one (util.ToastUtil). */
    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_message)?.text?.toString()
}
