package com.talvatec.live

import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.NetworkManager
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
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
        server = StandInServer().start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url)
        ApiClient.init(app)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the network answers have been delivered (they arrive on it). */
    fun settle(rounds: Int = 20) {
        repeat(rounds) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun advance(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Text of the latest toast, plain or the app's styled one (util.ToastUtil). */
    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_message)?.text?.toString()
}
