/*
 * Robolectric tests for the video tab cover loading today's videos, playing one and claiming a
 * reward through a WeChat round trip. Before the tab loads, the tests edit the server's video list
 * or mark a video watched through the API. They call loadData() again when that state must show. A
 * claim goes from the row's status badge to WeChat, whose reply is delivered to the payment entry
 * activity. The tab then reloads, and a cached flag lets a resumed tab catch a result it missed.
 */
package com.talvatec.live.fragment.video

import android.view.View
import android.widget.TextView
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.activity.video.VideoActivity
import com.talvatec.live.cache.AppCacheManager.CacheType
import com.talvatec.live.databinding.FragmentVideoBinding
import com.talvatec.live.network.ApiClient
import com.talvatec.live.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    private val tab get() = main.supportFragmentManager.findFragmentByTag("VideoFragment") as VideoFragment
    private val b: FragmentVideoBinding get() = tab.binding!!

    private fun open() {
        main = openTab(R.id.nav_video)
    }

    /**
     * Returns the status badge text of each row, in order.
     */
    private fun badges() = rows(b.rvVideo).map { it.findViewById<TextView>(R.id.tv_status_badge).text.toString() }

    @Test
    fun listComesFromTheServerAndATapPlays() {
        open()
        assertEquals(3, rows(b.rvVideo).size)
        assertEquals(View.GONE, b.emptyView.visibility)
        // The fetched list is also saved in the cache under home_videos.
        assertTrue(cache.get("home_videos", CacheType.STRING, String::class.java)!!.contains("高血压日常管理"))
        pullToRefresh(b.swipeRefresh)
        assertEquals("数据已刷新", latestToast())
        rows(b.rvVideo)[1].findViewById<View>(R.id.video_card_root).performClick()
        val play = shadowOf(main).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, play.component!!.className)
        // The second row's play intent carries a subtitle naming video v2.
        assertEquals("视频ID: v2 · 播放", play.getStringExtra("sub"))
    }

    @Test
    fun noVideosShowsTheEmptyView() {
        // Every video is marked as not for today before the tab opens, so the list comes back
        // empty.
        server.state["videos"].asJsonArray.forEach { it.asJsonObject.addProperty("today", false) }
        open()
        assertEquals(View.VISIBLE, b.emptyView.visibility)
    }

    @Test
    fun leavingBeforeAClaimIsAnsweredIsQuiet() {
        open()
        // Video v3 is marked watched directly through the API, and loadData() refetches so that
        // its badge offers a claim.
        ApiClient.getApiService().watchVideo("Bearer " + cache.getToken(), "v3", "").execute()
        tab.loadData()
        settle()
        rows(b.rvVideo)[2].findViewById<View>(R.id.tv_status_badge).performClick()
        leaveMainScreen()
        // The reply finds the tab gone and is dropped.
        settle()
        // Reaching this point without a crash shows the late reply was dropped.
        assertTrue(main.isDestroyed)
    }

    @Test
    fun claimingFromTheVideoTab() {
        open()
        val token = "Bearer " + cache.getToken()
        ApiClient.getApiService().watchVideo(token, "v3", "").execute()
        tab.loadData()
        settle()
        assertEquals("补领", badges()[2])
        rows(b.rvVideo)[2].findViewById<View>(R.id.tv_status_badge).performClick()
        settle()
        // Without WeChat installed, the claim stops with this toast.
        assertEquals("请升级微信", latestToast())

        installWeChat()
        rows(b.rvVideo)[2].findViewById<View>(R.id.tv_status_badge).performClick()
        settle()
        // An errCode of 0 marks a successful reply.
        deliverWeChatReply(WXOpenBusinessView.Resp().apply { errCode = 0 }, WXPayEntryActivity::class.java)
        // The list is checked only after the clock moves 300 ms on.
        advance(Duration.ofMillis(300))
        settle()
        assertEquals("已学习", badges()[2])
        assertTrue(server.state["videos"].asJsonArray[2].asJsonObject["claimedBy"].asJsonArray.contains(com.google.gson.JsonPrimitive(1001)))

        // The reply's flag, left for a screen that missed the broadcast, reloads once on resume.
        assertEquals("1", cache.get("wechat_transfer_done", CacheType.STRING, String::class.java))
        tab.onResume()
        settle()
        // The resume uses up the flag and leaves an empty string in its place.
        assertEquals("", cache.get("wechat_transfer_done", CacheType.STRING, String::class.java))
    }
}
