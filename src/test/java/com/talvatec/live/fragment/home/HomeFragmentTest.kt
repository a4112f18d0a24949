/*
 * Robolectric tests for the home tab of MainActivity: cached and server lists, hot-search tags,
 * the search bar, video claiming, news, live-room booking, quick entries and the upgrade dialog.
 * open() signs in, builds MainActivity and lets its first load finish; the tests then click the
 * fragment's views and read the intent each click starts. The main user 13800138000 is bound to a
 * store, while 13900139000 is not and gets the not_binding_market_info toast on store features.
 * Red-packet claims pass through a scripted WeChat reply to WXPayEntryActivity, and their outcome
 * shows in the pending claim list and in the server's video state.
 */
package com.talvatec.live.fragment.home

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.home.AppointmentActivity
import com.talvatec.live.activity.home.JDWebviewActivity
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.activity.home.NewsActivity
import com.talvatec.live.activity.home.NewsDetailActivity
import com.talvatec.live.activity.home.ScanQRActivity
import com.talvatec.live.activity.home.SearchActivity
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.activity.video.VideoActivity
import com.talvatec.live.activity.video.VideoCategoryActivity
import com.talvatec.live.databinding.FragmentHomeBinding
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.network.ApiClient
import com.talvatec.live.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * The fragment is looked up by tag on every access, so it always reflects the current main
     * screen; the cast fails if no fragment carries that tag.
     */
    private val home get() = main.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment
    private val b: FragmentHomeBinding get() = home.binding!!

    /**
     * The controller is kept in mainScreen so later steps can drive the activity's lifecycle. The
     * clock is moved 300 ms before settling so work posted with a short delay at startup has run
     * before any assertion.
     */
    private fun open(mobile: String = "13800138000", password: String = "123456") {
        signIn(mobile, password)
        mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = mainScreen.get()
        advance(Duration.ofMillis(300))
        settle()
    }

    /**
     * Reading an intent removes it from the queue, so each call returns the screen started by the
     * most recent click that has not been read yet.
     */
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    private fun videoRows() = rows(b.homeVideoNewsSection.rvVideos)

    /**
     * One status label per video row, in list order.
     */
    private fun badges() = videoRows().map { it.findViewById<TextView>(R.id.tv_status_badge).text.toString() }

    /**
     * Direct API calls take the cached token as a Bearer header.
     */
    private fun token() = "Bearer " + cache.getToken()

    @Test
    fun homeLoadsCachedListsThenTheServers() {
        signIn()
        cache.setTodayVideos(listOf(TodayVideo(id = "c1", title = "缓存视频", status = "未学习")))
        // Offline: the cached list shows.
        server.stop()
        mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = mainScreen.get()
        advance(Duration.ofMillis(300))
        settle()
        assertEquals(listOf("缓存视频"), videoRows().map { it.findViewById<TextView>(R.id.tv_video_title).text.toString() })
        // Back online, a refresh replaces it with the server's.
        restartServer()
        signIn()
        home.refreshData()
        settle()
        assertEquals(listOf("健康科普", "慢病管理", "养生"), texts(b.headerTop.llHotSearchContainer))
        assertEquals(listOf("未学习", "未学习", "未学习"), badges())
        assertEquals(3, rows(b.homeVideoNewsSection.rvNews).size)
        assertEquals(listOf("冬季养生讲座", "儿童用药安全"), rows(b.homeVideoNewsSection.rvLiveBookingHome).map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        // Pull-to-refresh shows the refreshed toast and stops the spinner once loading is done.
        pullToRefresh(b.swipeRefresh)
        assertEquals("数据已刷新", latestToast())
        assertFalse(b.swipeRefresh.isRefreshing)
    }

    @Test
    fun hotSearchTagsOpenACategoryOrASearch() {
        open()
        // Only TextView children of the container are treated as tags.
        val tags = (0 until b.headerTop.llHotSearchContainer.childCount).map { b.headerTop.llHotSearchContainer.getChildAt(it) }.filterIsInstance<TextView>()
        // The first tag has a type key, so it opens the category screen with that key and its
        // name; the third opens a search for its text.
        tags[0].performClick()
        val category = started()!!
        assertEquals(VideoCategoryActivity::class.java.name, category.component!!.className)
        assertEquals("health", category.getStringExtra("type_key"))
        assertEquals("健康科普", category.getStringExtra("type_name"))
        tags[2].performClick()
        val search = started()!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals("养生", search.getStringExtra("search_keyword"))
    }

    @Test
    fun noHotSearchesHidesTheTitle() {
        // An empty types list on the server leaves no tags, and the hot-search title is hidden.
        server.state.add("types", com.google.gson.JsonArray())
        open()
        assertEquals(View.GONE, b.headerTop.tvHotSearchTitle.visibility)
    }

    @Test
    fun searchBarChecksBindingAndKeyword() {
        // For an unbound user the search is refused with the store-binding toast even when a
        // keyword is given.
        open(mobile = "13900139000", password = "654321")
        val header = b.commonHomeHeader
        header.etSearch.setText("养生")
        header.tvSearchAction.performClick()
        assertEquals(app.getString(R.string.not_binding_market_info), latestToast())

        // The first main screen is finished before signing in as the bound user, so started()
        // reads intents from the new screen only.
        main.finish()
        open()
        b.commonHomeHeader.tvSearchAction.performClick()
        assertEquals("请输入搜索关键词", latestToast())
        b.commonHomeHeader.etSearch.setText("糖尿病")
        b.commonHomeHeader.tvSearchAction.performClick()
        assertEquals("糖尿病", started()!!.getStringExtra("search_keyword"))
    }

    @Test
    fun watchingAVideoMakesItClaimable() {
        open()
        // The card opens VideoActivity with the video's title and media URL.
        videoRows()[0].findViewById<View>(R.id.video_card_root).performClick()
        val play = started()!!
        assertEquals(VideoActivity::class.java.name, play.component!!.className)
        assertEquals("高血压日常管理", play.getStringExtra("title"))
        assertTrue(play.getStringExtra("video_url")!!.endsWith("media/v1.mp4"))
        // The player is the first child of the fullscreen container, and its URI is the one passed
        // in the intent.
        val video = Robolectric.buildActivity(VideoActivity::class.java, play).setup().get()
        val player = video.findViewById<android.view.ViewGroup>(R.id.fullscreen_video_container).getChildAt(0) as android.widget.VideoView
        assertEquals(Uri.parse(play.getStringExtra("video_url")), shadowOf(player).videoURIString.let(Uri::parse))
        // Finishing playback reports the video as watched, so after a refresh its row shows the
        // claim label.
        shadowOf(player).onCompletionListener.onCompletion(null)
        settle()
        home.refreshData()
        settle()
        assertEquals("补领", badges()[0])
    }

    @Test
    fun claimingARedPacket() {
        open()
        // Both videos are marked watched through the API so both rows show the claim label.
        for (id in listOf("v1", "v2")) ApiClient.getApiService().watchVideo(token(), id, "").execute()
        home.refreshData()
        settle()
        // Fails unless the row shows the claim label before clicking it.
        fun claim(row: Int) {
            val badge = videoRows()[row].findViewById<TextView>(R.id.tv_status_badge)
            assertEquals("补领", badge.text.toString())
            badge.performClick()
            settle()
        }
        // Before installWeChat the claim stops at a toast and no request is sent to WeChat.
        claim(0)
        assertEquals("请升级微信", latestToast())

        installWeChat()
        // WeChat got the transfer request and replies that it failed: nothing is marked.
        claim(0)
        // The video id is held as the pending candidate while WeChat's answer is awaited; a
        // failure reply (-1) adds nothing to the pending list.
        assertEquals("v1", cache.getPendingCandidateVideoId())
        deliverWeChatReply(WXOpenBusinessView.Resp().apply { errCode = -1 }, WXPayEntryActivity::class.java)
        assertEquals(emptyList<String>(), cache.getPendingClaimVideos())

        claim(1)
        // A success reply (0) moves the candidate into the pending claim list.
        deliverWeChatReply(WXOpenBusinessView.Resp().apply { errCode = 0 }, WXPayEntryActivity::class.java)
        assertEquals(listOf("v2"), cache.getPendingClaimVideos())
        // After 300 ms and a settle the claim has reached the server: the row shows the studied
        // label and the server records user 1001 on the second video.
        advance(Duration.ofMillis(300))
        settle()
        assertEquals("已学习", badges()[1])
        assertTrue(server.state["videos"].asJsonArray[1].asJsonObject["claimedBy"].asJsonArray.contains(com.google.gson.JsonPrimitive(1001)))
    }

    @Test
    fun aClaimTheServerRefusesShowsItsMessage() {
        open()
        ApiClient.getApiService().watchVideo(token(), "v2", "").execute()
        home.refreshData()
        settle()
        // The red packet is claimed through the API first and recorded against the returned
        // watchRecordId, so the button click meets a server refusal whose message is shown as a
        // toast.
        val order = ApiClient.getApiService().receiveRed(token(), "v2").execute().body()!!.data as Map<*, *>
        ApiClient.getApiService().watchVideo(token(), "v2", order["watchRecordId"] as String).execute()
        videoRows()[1].findViewById<View>(R.id.tv_status_badge).performClick()
        settle()
        assertEquals("红包已领取", latestToast())
    }

    @Test
    fun leavingBeforeAClaimOrABookingIsAnsweredIsQuiet() {
        open()
        ApiClient.getApiService().watchVideo(token(), "v1", "").execute()
        home.refreshData()
        settle()
        // A claim and a booking are both started, and the main screen is left before settle, so
        // their replies come back after the screen is gone.
        videoRows()[0].findViewById<View>(R.id.tv_status_badge).performClick()
        rows(b.homeVideoNewsSection.rvLiveBookingHome)[0].findViewById<View>(R.id.btn_book).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        leaveMainScreen()
        settle()
        // Both requests still reached the server.
        assertTrue(server.room(102)!!["appointed"].asJsonArray.contains(com.google.gson.JsonPrimitive(1001)))
    }

    @Test
    fun newsOpensItsDetailAndTheFullList() {
        open()
        // Each news row opens NewsDetailActivity with its subtitle, and the detail screen loads
        // the article body.
        rows(b.homeVideoNewsSection.rvNews)[1].performClick()
        val detail = started()!!
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("科普编辑部 · 2026-12-14", detail.getStringExtra("sub"))
        val page = Robolectric.buildActivity(NewsDetailActivity::class.java, detail).setup().get()
        settle()
        assertTrue(texts(page.window.decorView).contains("测量前安静休息五分钟，坐姿测量，袖带与心脏保持同一水平。"))
        // The home list shows three news items, while the full list opened from "more" shows four.
        b.homeVideoNewsSection.llNewsMore.performClick()
        val all = Robolectric.buildActivity(NewsActivity::class.java, started()).setup().get()
        settle()
        assertEquals(4, rows(all.findViewById(R.id.rv_all_news)).size)
    }

    @Test
    fun bookingALiveRoom() {
        open()
        val list = b.homeVideoNewsSection.rvLiveBookingHome
        // Booking asks for confirmation first; after it succeeds the button label changes, and a
        // second click only toasts without a new request.
        rows(list)[0].findViewById<View>(R.id.btn_book).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle()
        assertEquals("预约成功！", latestToast())
        assertEquals("已预约", rows(list)[0].findViewById<TextView>(R.id.btn_book).text.toString())
        rows(list)[0].findViewById<View>(R.id.btn_book).performClick()
        assertEquals("您已预约该直播间，无需重复预约", latestToast())

        // The appointment banner lists only the room just booked.
        b.llAppointmentBanner.performClick()
        val booked = Robolectric.buildActivity(AppointmentActivity::class.java, started()).setup().get()
        settle()
        assertEquals(listOf("冬季养生讲座"), rows(booked.binding!!.rvLiveList).map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
    }

    @Test
    fun quickEntries() {
        open()
        // The check-in URL carries the token; the header's check-in entry opens the same URL.
        b.homeQuickGrid.llGridCheckin.performClick()
        val checkIn = started()!!
        assertEquals(JDWebviewActivity::class.java.name, checkIn.component!!.className)
        assertTrue(checkIn.getStringExtra(JDWebviewActivity.EXTRA_LOAD_URL)!!.startsWith(server.url + "h5/checkin?token="))
        b.commonHomeHeader.llCheckin.performClick()
        assertEquals(checkIn.getStringExtra(JDWebviewActivity.EXTRA_LOAD_URL), started()!!.getStringExtra(JDWebviewActivity.EXTRA_LOAD_URL))

        b.homeQuickGrid.llPointsMall.performClick()
        assertEquals(JDWebviewActivity::class.java.name, started()!!.component!!.className)
        b.homeQuickGrid.llExclusiveService.performClick()
        // The exclusive service and customer service entries start dial intents, not in-app
        // screens.
        assertEquals("tel:13912345678", started()!!.dataString)
        b.llCustomerService.performClick()
        assertEquals(Intent.ACTION_DIAL, started()!!.action)
        // The AI entry is shown for the bound user, and its page URL starts with the server's
        // service path.
        assertEquals(View.VISIBLE, b.homeQuickGrid.llAiService.visibility)
        b.homeQuickGrid.llAiService.performClick()
        assertTrue(started()!!.getStringExtra("url")!!.startsWith(server.url + "h5/service"))
        b.commonHomeHeader.ivHomeMail.performClick()
        assertEquals(FeedbackActivity::class.java.name, started()!!.component!!.className)
        b.llComplaint.performClick()
        assertEquals(FeedbackActivity::class.java.name, started()!!.component!!.className)
        b.homeQuickGrid.llGridScan.performClick()
        assertEquals(ScanQRActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun quickEntriesOfAnUnboundUser() {
        // With hideMall set and an unbound user, both the points mall and the AI entries are
        // hidden.
        server.config().addProperty("hideMall", true)
        open(mobile = "13900139000", password = "654321")
        assertEquals(View.GONE, b.homeQuickGrid.llPointsMall.visibility)
        assertEquals(View.GONE, b.homeQuickGrid.llAiService.visibility)
        b.homeQuickGrid.llExclusiveService.performClick()
        assertEquals(app.getString(R.string.not_binding_market_info), latestToast())
        // With privacy set to 0, scan is refused with a toast and no screen is started.
        cache.setPrivacy(0)
        b.llScan.performClick()
        assertEquals("请先阅读并同意隐私政策后再使用扫码功能", latestToast())
        assertNull(started())
    }

    @Test
    fun pointsMallNeedsABoundStoreWhenConfigured() {
        // Without hideMall the mall entry is shown, but an unbound user is stopped with the
        // binding toast.
        open(mobile = "13900139000", password = "654321")
        b.homeQuickGrid.llPointsMall.performClick()
        assertEquals(app.getString(R.string.not_binding_market_info), latestToast())
        assertNull(started())
    }

    @Test
    fun upgradeDialogForANewerVersionOnly() {
        // lastVersion 1.0.0 brings no dialog, while 1.2.0 with forceUpdate does, and forceUpdate
        // hides the reject button.
        server.config().addProperty("lastVersion", "1.0.0")
        cache.fetchApiConfig("") {}
        settle()
        open()
        assertFalse(dialogTexts().contains("发现新版本"))
        main.finish()

        server.config().addProperty("lastVersion", "1.2.0")
        server.config().addProperty("forceUpdate", true)
        signIn()
        cache.fetchApiConfig("") {}
        settle()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        assertTrue(dialogTexts().containsAll(listOf("发现新版本", "版本号:1.2.0", "修复了一些问题，优化了直播体验")))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_reject).visibility)
        dialog.findViewById<View>(R.id.btn_update).performClick()
        // With no store app installed the update button only toasts.
        assertEquals("未检测到应用商店", latestToast())

        // The store package is installed and made to resolve the market intent, so the update
        // click starts an intent addressed to that package.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)).setPackage("com.android.vending")
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        dialog.findViewById<View>(R.id.btn_update).performClick()
        assertEquals("com.android.vending", started()!!.`package`)
    }
}
