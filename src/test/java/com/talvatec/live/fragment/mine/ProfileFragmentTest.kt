/*
 * Robolectric tests check what the profile tab shows for a signed-in user and where each entry
 * leads. open() signs in with a mobile number and password. The default account has a counselor,
 * customer service and a person code, while the second account used has none of them. Each click
 * is followed by reading the next started intent, and screen() then builds that activity from the
 * intent so its own views can be inspected. Server user records are changed mid-test, and the tab
 * is then resumed or refreshed to show that its figures are reloaded each time rather than kept.
 */
package com.talvatec.live.fragment.mine

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.home.HtmlContentActivity
import com.talvatec.live.activity.home.JDWebviewActivity
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.activity.mine.AboutUsActivity
import com.talvatec.live.activity.mine.DedicatedCounselorActivity
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.activity.mine.PersonCodeDialog
import com.talvatec.live.activity.mine.QualificationCertificateActivity
import com.talvatec.live.activity.mine.RedPacketsActivity
import com.talvatec.live.activity.mine.RedPacketsActivity2
import com.talvatec.live.activity.mine.SettingsActivity
import com.talvatec.live.databinding.FragmentProfileBinding
import com.talvatec.live.network.ApiClient
import com.talvatec.live.utils.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    private val tab get() = main.supportFragmentManager.findFragmentByTag("ProfileFragment") as ProfileFragment
    private val b: FragmentProfileBinding get() = tab.binding!!

    private fun open(mobile: String = "13800138000", password: String = "123456") {
        main = openTab(R.id.nav_profile, mobile, password)
    }

    /**
     * Pops the next intent the main activity started, or returns null when it started none; each
     * call consumes one intent.
     */
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    /**
     * Builds and fully sets up the target activity with the captured intent, then settles, so
     * screens that load data on start are ready to assert on.
     */
    private fun <T> screen(type: Class<T>, intent: Intent?): T where T : android.app.Activity =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    @Test
    fun userInfoIsShown() {
        open()
        assertEquals("王小明", b.tvUsername.text.toString())
        // The phone number keeps its first three and last four digits: 13800138000 becomes
        // 138****8000.
        assertEquals("138****8000", b.tvPhoneNumber.text.toString())
        assertEquals("VIP1", b.tvVipLevel.text.toString())
        // Points are grouped in thousands: 12800 is shown as 12,800.
        assertEquals("12,800", b.tvPointsCount.text.toString())
        assertEquals("0", b.tvRedPacketsCount.text.toString())
        assertEquals("累计签到 12 天，赶快来签到吧！", b.tvCheckinStreak.text.toString())
        assertEquals("139****5678", b.tvCounselorPhone.text.toString())
        assertEquals(View.VISIBLE, b.llPersonCode.visibility)
        // With a counselor bound, the contact button is hidden.
        assertEquals(View.GONE, b.btnContactCounselor.visibility)
        assertEquals(View.VISIBLE, b.llCustomerService.visibility)
        b.llCustomerService.performClick()
        assertEquals(HtmlContentActivity::class.java.name, started()!!.component!!.className)

        // Every resume reloads the user.
        server.user(1001)!!.addProperty("nickname", "")
        // onResume is called directly, and with the nickname blanked on the server, the reload
        // falls back to a default name.
        tab.onResume()
        settle()
        assertEquals("用户", b.tvUsername.text.toString())
    }

    @Test
    fun anotherUserWithoutCounselorOrServiceUrl() {
        open("13900139000", "654321")
        // A missing counselor phone is shown as two dashes.
        assertEquals("--", b.tvCounselorPhone.text.toString())
        assertEquals(View.GONE, b.llCustomerService.visibility)
        assertEquals(View.GONE, b.llPersonCode.visibility)
        assertEquals(View.VISIBLE, b.btnContactCounselor.visibility)
        // Each of these entries refuses the unbound user with the same toast instead of opening a
        // screen.
        for (entry in listOf(b.llCheckinGift, b.llMyPoints, b.llPointsMall, b.llMyRedPackets, b.llPersonalInfo, b.llDedicatedCounselor, b.llQualificationCertificate)) {
            entry.performClick()
            assertEquals(app.getString(R.string.not_binding_market_info), latestToast())
        }
        b.ll400Phone.performClick()
        // The hotline entry has no number for this user and says so in a toast.
        assertEquals("暂无客服电话", latestToast())
    }

    @Test
    fun theThemeChosenInSettingsColoursTheHeader() {
        open()
        // Reads the two gradient colours of the header background as a list, with the start colour
        // first.
        fun header() = (b.root.findViewById<View>(R.id.layout_header).background as GradientDrawable).colors!!.toList()
        fun colours(theme: ThemeManager.ThemeType) = listOf(Color.parseColor(theme.startColor), Color.parseColor(theme.endColor))
        assertEquals(colours(ThemeManager.ThemeType.DEFAULT), header())
        b.llSettingsEntry.performClick()
        val settings = screen(SettingsActivity::class.java, started())
        settings.findViewById<View>(R.id.tv_theme).performClick()
        // The third item of the theme dialog is picked; the assertion below ties it to the SUNSET
        // theme.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        settings.finish()
        // Resuming the tab by hand makes it apply the chosen theme to the header.
        tab.onResume()
        assertEquals(colours(ThemeManager.ThemeType.SUNSET), header())
    }

    @Test
    fun pullAndSwipeDownReload() {
        open()
        // The server value is changed before refreshing to prove the figure is reloaded, not kept.
        server.user(1001)!!.addProperty("pointsRemaining", 99)
        pullToRefresh(b.swipeRefreshProfile)
        // The results are checked only after the clock moves one second on and the queue settles.
        advance(Duration.ofSeconds(1))
        settle()
        assertEquals("数据已刷新", latestToast())
        assertEquals("99", b.tvPointsCount.text.toString())

        server.user(1001)!!.addProperty("pointsRemaining", 1234)
        val scroll = b.root.findViewById<View>(R.id.nested_scroll_profile)
        val start = SystemClock.uptimeMillis()
        // These three events make a 400 px drag, from y 100 to y 500 within 40 ms, on the scroll
        // view. The drag must be taken as a pull and start the refresh.
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200f, 100f, 0))
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 200f, 300f, 0))
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, 200f, 500f, 0))
        assertTrue(b.swipeRefreshProfile.isRefreshing)
        advance(Duration.ofSeconds(1))
        settle()
        // The value 1234 is shown with a grouping comma as 1,234.
        assertEquals("1,234", b.tvPointsCount.text.toString())
    }

    @Test
    fun boundUserEntries() {
        open()
        b.llCheckinGift.performClick()
        // The three web entries open the same screen and differ only in the path of the loaded
        // URL.
        assertTrue(started()!!.getStringExtra(JDWebviewActivity.EXTRA_LOAD_URL)!!.contains("h5/checkin"))
        b.llMyPoints.performClick()
        assertTrue(started()!!.getStringExtra(JDWebviewActivity.EXTRA_LOAD_URL)!!.contains("h5/points"))
        b.llPersonalInfo.performClick()
        assertTrue(started()!!.getStringExtra(JDWebviewActivity.EXTRA_LOAD_URL)!!.contains("h5/userinfo"))
        b.llPointsMall.performClick()
        assertEquals(JDWebviewActivity::class.java.name, started()!!.component!!.className)

        b.llDedicatedCounselor.performClick()
        val counselor = screen(DedicatedCounselorActivity::class.java, started())
        assertEquals("13912345678", counselor.findViewById<TextView>(R.id.tv_counselor_phone).text.toString())
        counselor.findViewById<View>(R.id.btn_contact_counselor).performClick()
        // The contact button dials the counselor's number through a tel: URI.
        assertEquals("tel:13912345678", shadowOf(counselor).nextStartedActivity.dataString)

        b.llQualificationCertificate.performClick()
        val certificate = screen(QualificationCertificateActivity::class.java, started())
        assertEquals("康宁药房（中心店）", certificate.findViewById<TextView>(R.id.tv_shop_name).text.toString())

        b.ll400Phone.performClick()
        // The hotline entry starts a dial intent for the number directly, with no screen in
        // between.
        assertEquals("tel:4008001234", started()!!.dataString)
        b.llFeedback.performClick()
        assertEquals(FeedbackActivity::class.java.name, started()!!.component!!.className)
        b.llSettingsEntry.performClick()
        assertEquals(SettingsActivity::class.java.name, started()!!.component!!.className)

        b.llAboutUs.performClick()
        val about = screen(AboutUsActivity::class.java, started())
        // The About screen's texts are matched anywhere in its view tree, not at fixed views.
        assertTrue(texts(about.window.decorView).containsAll(listOf("直播课堂", "版本号：1.0.0")))
        about.findViewById<View>(R.id.item_privacy).performClick()
        // The privacy item opens the server's privacy page, and its full URL is passed as the
        // "url" extra.
        assertEquals(server.url + "h5/privacy", shadowOf(about).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun redPacketRecordsAsAListOrATable() {
        open()
        // Red packet 21 is completed through the API first, so the records list has exactly one
        // row; single() fails on zero rows or more than one.
        ApiClient.getApiService().completeRedPacket("Bearer " + cache.getToken(), 21).execute()
        b.llMyRedPackets.performClick()
        val list = screen(RedPacketsActivity::class.java, started())
        val row = rows(list.findViewById(R.id.rv_red_packets)).single()
        assertEquals("1.88", row.findViewById<TextView>(R.id.list_item_amount).text.toString())
        assertEquals("现金红包", row.findViewById<TextView>(R.id.list_item_type).text.toString())

        // With flagHM set, the same entry opens the table screen instead of the list.
        cache.flagHM = true
        b.llMyRedPackets.performClick()
        val table = screen(RedPacketsActivity2::class.java, started())
        assertTrue(texts(table.findViewById(R.id.table_red_packets)).containsAll(listOf("金额", "1.88", "现金红包")))
    }

    @Test
    fun personCodeIsShownAndSharedToWeChat() {
        open()
        b.llPersonCode.performClick()
        val page = screen(PersonCodeDialog::class.java, started())
        // The person-code page shows its preview as a dialog over itself.
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.preview_image).visibility)
        preview.findViewById<View>(R.id.btn_share_wechat).performClick()
        // The test device has no WeChat, so sharing ends in a failure toast.
        assertEquals("分享失败：未安装微信", latestToast())
        preview.findViewById<View>(R.id.btn_close).performClick()
        settle()
        // Closing the preview also finishes the page behind it.
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutAPersonCodeThereIsNothingToShare() {
        open()
        // With userType set to 1 the user has no person code, and the page is built without an
        // intent.
        server.user(1001)!!.addProperty("userType", 1)
        Robolectric.buildActivity(PersonCodeDialog::class.java).setup()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_share_wechat).performClick()
        // Sharing without a code gives this toast rather than the WeChat failure.
        assertEquals("推广码未生成，无法分享！", latestToast())
    }
}
