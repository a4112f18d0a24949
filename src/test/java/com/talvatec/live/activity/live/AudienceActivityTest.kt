/*
 * Runs AudienceActivity for room 101 under Robolectric together with the TUIKit, IM and
 * room-engine libraries. It checks sign-in to those libraries, comments, IM events, watch time,
 * the watch task, check-in, red packets, questionnaires, task rewards, complaints, appointments,
 * sharing, customer service, tabs and picture-in-picture. enter() signs in, fetches the API
 * config, builds the room with roomId 101 and a screen extra, and keeps both the activity and its
 * controller so tests can destroy it or enter again. Most actions are followed by settle() before
 * asserting, and server state is read through server.room(), server.user() and server.inbox.
 */
package com.talvatec.live.activity.live

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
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
import com.trtc.uikit.livekit.R as KitR

@RunWith(RobolectricTestRunner::class)
class AudienceActivityTest : AppTest() {

    /**
     * Set by enter() or directly by a test; each later enter() replaces both the activity and its
     * controller.
     */
    private lateinit var room: AudienceActivity
    private lateinit var roomScreen: org.robolectric.android.controller.ActivityController<AudienceActivity>

    private fun enter(screen: Int = 0, mobile: String = "13800138000", password: String = "123456"): AudienceActivity {
        signIn(mobile, password)
        // The API config is fetched and settled before the room is built, so the room starts after
        // that fetch has completed.
        cache.fetchApiConfig("") {}
        settle()
        // screen 0 hides the tab bar and screen 1 shows it with the interaction list, as the tests
        // with screen = 1 check.
        val intent = android.content.Intent(app, AudienceActivity::class.java).putExtra("roomId", "101").putExtra("screen", screen)
        val controller = Robolectric.buildActivity(AudienceActivity::class.java, intent)
        // As the manifest declares; Robolectric leaves it unspecified.
        controller.get().requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // setup() runs the lifecycle through resume, so requestedOrientation has to be set before
        // it, on the activity the controller already holds.
        roomScreen = controller.setup()
        room = roomScreen.get()
        settle()
        return room
    }

    private fun kit(id: Int): View = room.findViewById(id)

    /**
     * Taps a room control and lets the dialog or request it starts finish.
     */
    private fun clickOverlay(id: Int) {
        room.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Reads from the most recently shown dialog, so a lookup must happen before another dialog
     * opens.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun say(text: String) {
        // Fails early if the comment box is not on screen, since setText alone would succeed on a
        // hidden view.
        assertTrue(kit(KitR.id.et_barrage).isShown)
        (kit(KitR.id.et_barrage) as EditText).setText(text)
        kit(KitR.id.btn_send_barrage).performClick()
        settle()
    }

    @Test
    fun withoutAStoredUserNothingStarts() {
        // With no signIn(), the room toasts a sign-in prompt, builds no video container and leaves
        // the IM login untouched.
        val intent = android.content.Intent(app, AudienceActivity::class.java).putExtra("roomId", "101")
        room = Robolectric.buildActivity(AudienceActivity::class.java, intent).setup().get()
        settle()
        assertEquals("请先登录APP，或退出后重新登录APP", latestToast())
        assertNull(room.findViewById(KitR.id.video_view_container))
        assertFalse(TUILogin.isUserLogined())
    }

    @Test
    fun enteringSignsInAndShowsTheRoom() {
        // With allowScreenRecording false, the window ends up with FLAG_SECURE, which is checked
        // last.
        server.config().addProperty("allowScreenRecording", false)
        enter()
        assertTrue(TUILogin.isUserLogined())
        // The IM user id is 1001 and the room engine's self name is the signed-in user's nickname.
        assertEquals("1001", TUILogin.getUserId())
        assertEquals("王小明", TUIRoomEngine.getSelfInfo().userName)
        assertEquals(View.VISIBLE, kit(KitR.id.video_view_container).visibility)
        // Screen 0 hides the tab bar while the video container stays visible.
        assertEquals(View.GONE, kit(KitR.id.ll_tabs).visibility)
        assertTrue(room.findViewById<View>(R.id.btn_share).isShown)
        assertTrue(room.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun commentsShowInBothListsWithTheNicknameColoured() {
        enter(screen = 1)
        assertEquals(View.VISIBLE, kit(KitR.id.ll_tabs).visibility)
        assertEquals(View.GONE, kit(KitR.id.barrage_stream_view).visibility)
        say("老师讲得好")
        // single() checks that the one comment appears exactly once in the barrage list.
        val barrage = rows(kit(KitR.id.rv_msg) as RecyclerView).single() as TextView
        assertEquals("王小明: 老师讲得好", barrage.text.toString())
        val interaction = kit(KitR.id.rv_interaction_comments) as RecyclerView
        // The interaction list is read once, settled, and read again; only the second read is
        // checked.
        rows(interaction)
        settle()
        val line = rows(interaction).single() as TextView
        assertEquals("王小明: 老师讲得好", line.text.toString())
        // Spans are sorted by start: the first colours the nickname in a colour other than black,
        // and the second keeps the message black.
        val spans = (line.text as Spannable).let { s -> s.getSpans(0, s.length, ForegroundColorSpan::class.java).sortedBy { s.getSpanStart(it) } }
        assertEquals(2, spans.size)
        assertEquals(Color.BLACK, spans[1].foregroundColor)
        assertTrue(spans[0].foregroundColor != Color.BLACK)

        // Once the room is left, later comments no longer reach its list.
        val comments = gg.b_2.d().a("101")!!.d
        roomScreen.pause().stop().destroy()
        comments.value = comments.value.orEmpty() + comments.value.orEmpty()
        assertEquals(1, interaction.adapter!!.itemCount)
    }

    /**
     * Splits the latest dialog's status message into lines; each IM event reported there adds one
     * line.
     */
    private fun statusLines() = (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_status_message)).text.split("\n")

    @Test
    fun imEventsAreShown() {
        enter()
        // Entering the room's group is reported too.
        assertEquals(listOf("成员入群 1001"), statusLines())
        // A custom group message with the red-packet text produces both a toast and a status line;
        // quitting the group adds a leave line with the user id.
        V2TIMManager.getInstance().sendGroupCustomMessage("红包来了".toByteArray(), "101", 0, null)
        settle()
        assertEquals("主播发红包了", latestToast())
        V2TIMManager.getInstance().quitGroup("101", null)
        settle()
        assertEquals(listOf("成员入群 1001", "主播发红包了", "成员离开群聊: 1001"), statusLines())
    }

    @Test
    fun kickedOfflineLeavesAndAnExpiredSigIsReported() {
        // With sigSeconds at 60, after 61 s of clock time the IM expiry toast must have appeared.
        server.config().addProperty("sigSeconds", 60)
        enter()
        advance(Duration.ofSeconds(61))
        settle()
        assertEquals("IM 登录已过期，请重新登录", latestToast())

        // A fresh signature is fetched from the API and used for a second TUILogin; the test
        // expects this to count as the room's user being kicked offline, after which the stay-time
        // dialog shows.
        val sig = com.talvatec.live.network.ApiClient.getApiService().getUserSig("Bearer " + cache.getToken(), 0).execute().body()!!.data
        TUILogin.login(app, 1600000001, "1001", sig, object : TUICallback() {
            override fun onSuccess() {}
            override fun onError(errorCode: Int, errorMessage: String?) {}
        })
        settle()
        assertTrue(dialogTexts().any { it.startsWith("本次在直播间停留时间") })
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing })
    }

    @Test
    fun watchTimeCountsAndLeavingShowsItOnce() {
        enter()
        // The watch time is wall-clock time.
        Thread.sleep(1100)
        // After 1.1 s of real time plus a one-second advance, the duration reads 00:00:01.
        advance(Duration.ofSeconds(1))
        assertEquals("00:00:01", room.findViewById<TextView>(R.id.tv_live_duration).text.toString())
        // finish() does not end the room at once: it shows the watch-time dialog, and only that
        // dialog's positive button finishes the activity.
        room.finish()
        assertTrue(dialogTexts().contains("观看时长"))
        assertFalse(room.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle(2)
        assertTrue(room.isFinishing)

        // Signed in to IM already: the room shows at once.
        enter()
        assertEquals(View.VISIBLE, kit(KitR.id.video_view_container).visibility)
        // Back leads to the same watch-time dialog as finish(), and again only the positive button
        // finishes.
        @Suppress("DEPRECATION") room.onBackPressed()
        assertTrue(dialogTexts().contains("观看时长"))
        assertFalse(room.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle(2)
        assertTrue(room.isFinishing)
    }

    @Test
    fun theLiveEndingShowsTheWatchTime() {
        enter()
        // Dismissing group 101 ends the live, and the room shows the watch-time dialog.
        V2TIMManager.getInstance().dismissGroup("101", null)
        settle()
        assertTrue(dialogTexts().contains("观看时长"))
    }

    @Test
    fun watchTaskCountsDownAndCompletes() {
        enter()
        val countdown = room.findViewById<TextView>(R.id.tv_countdown)
        assertEquals(View.VISIBLE, countdown.visibility)
        // A two-minute task starts at 01:59, and after 60 s the text must sort below 01:01; string
        // comparison works because both are zero-padded mm:ss.
        assertEquals("01:59", countdown.text.toString())
        advance(Duration.ofSeconds(60))
        assertTrue(countdown.text.toString() < "01:01")
        advance(Duration.ofSeconds(60))
        // After 120 s the countdown hides and the completion notice shows. Once settled, the
        // server lists user 1001 in the first task's finishedBy, and the notice hides again three
        // seconds later.
        assertEquals(View.GONE, countdown.visibility)
        assertEquals(View.VISIBLE, kit(R.id.ll_task_complete_notice).visibility)
        settle()
        assertTrue(server.room(101)!!["tasks"].asJsonArray[0].asJsonObject["finishedBy"].asJsonArray.contains(com.google.gson.JsonPrimitive(1001)))
        advance(Duration.ofSeconds(3))
        assertEquals(View.GONE, kit(R.id.ll_task_complete_notice).visibility)
    }

    @Test
    fun checkIn() {
        enter()
        val button = room.findViewById<View>(R.id.btn_check_in)
        assertEquals(View.VISIBLE, button.visibility)
        // The first click opens a counting-down dialog and hides the button. A second click while
        // it is open shows no new dialog, and dismissing it brings the button back.
        button.performClick()
        settle(2)
        val first = ShadowDialog.getLatestDialog()
        assertTrue((dialogView(R.id.tv_checkin_countdown) as TextView).text.startsWith("剩余 0"))
        assertEquals(View.GONE, button.visibility)
        button.performClick()
        assertEquals(first, ShadowDialog.getLatestDialog())
        first.dismiss()
        settle()
        assertEquals(View.VISIBLE, button.visibility)

        // After ten seconds the countdown reads 04:something; checking in now succeeds, hides the
        // button and raises the user's checkinDays on the server to 13.
        button.performClick()
        advance(Duration.ofSeconds(10))
        assertTrue((dialogView(R.id.tv_checkin_countdown) as TextView).text.startsWith("剩余 04:"))
        dialogView(R.id.btn_checkin_now).performClick()
        settle()
        assertTrue(dialogTexts().contains("签到成功"))
        assertEquals(View.GONE, button.visibility)
        assertEquals(13, server.user(1001)!!["checkinDays"].asInt)
    }

    @Test
    fun redPackets() {
        enter()
        clickOverlay(R.id.btn_red_packet)
        val list = ShadowDialog.getLatestDialog()
        // Both packets start unclaimed. Opening the first shows 1.88, and after the amount dialog
        // closes only the first row has changed.
        val rowsBefore = rows(list.findViewById(R.id.rv_red_packets))
        assertEquals(listOf("未领", "未领"), rowsBefore.map { it.findViewById<TextView>(R.id.list_item_time).text.toString() })
        rowsBefore[0].performClick()
        dialogView(R.id.btn_open_red_packet).performClick()
        settle()
        assertEquals("¥1.88", (dialogView(R.id.tv_red_packet_amount) as TextView).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        settle()
        val after = rows(list.findViewById(R.id.rv_red_packets)).map { it.findViewById<TextView>(R.id.list_item_time).text.toString() }
        assertTrue(after[0] != "未领")
        assertEquals("未领", after[1])
    }

    @Test
    fun questionnaires() {
        enter()
        clickOverlay(R.id.btn_questionnaire)
        val list = ShadowDialog.getLatestDialog()
        val card = rows(list.findViewById(R.id.recycler_view)).single()
        assertEquals("直播满意度调查", card.findViewById<TextView>(R.id.tv_questionnaire_title).text.toString())
        card.findViewById<View>(R.id.btn_questionnaire).performClick()
        settle()
        val detail = ShadowDialog.getLatestDialog()
        val form = detail.findViewById<LinearLayout>(R.id.layout_form_container)
        // Submitting the blank form names the first required question in its toast.
        detail.findViewById<View>(R.id.btn_questionnaire_submit).performClick()
        assertEquals("请填写必填项：第1题", latestToast())
        // all() flattens the form's view tree so controls can be found by type and label.
        fun all(v: View): List<View> = listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        all(form).filterIsInstance<RadioButton>().first { it.text == "满意" }.isChecked = true
        all(form).filterIsInstance<CheckBox>().first { it.text == "用药" }.isChecked = true
        // single() also checks that the form holds exactly one text field.
        all(form).filterIsInstance<EditText>().single().setText("多讲讲饮食")
        detail.findViewById<View>(R.id.btn_questionnaire_submit).performClick()
        settle()
        assertTrue(dialogTexts().contains("提交成功"))
        // 1.5 s after the success dialog the list dialog has closed, and the server stores user
        // 1001's answers as one JSON array per question, in question order.
        advance(Duration.ofMillis(1500))
        assertFalse(list.isShowing)
        assertEquals("[[\"满意\"],[\"用药\"],[\"多讲讲饮食\"]]", server.room(101)!!["questionnaires"].asJsonArray[0].asJsonObject["answers"].asJsonObject["1001"].toString())

        // Reopening the list shows the questionnaire as already submitted, with its button
        // disabled.
        clickOverlay(R.id.btn_questionnaire)
        val again = rows(list.findViewById(R.id.recycler_view)).single().findViewById<TextView>(R.id.btn_questionnaire)
        assertEquals("已提交", again.text.toString())
        assertFalse(again.isEnabled)
    }

    @Test
    fun taskRewardsAreListedAndHandedToTheRoom() {
        enter()
        clickOverlay(R.id.btn_task_reward)
        val tasks = rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view))
        // texts() of the first task row gives its name, condition, reward and state in view order.
        assertEquals(listOf("观看直播", "观看时长达2分钟", "+10积分", "进行中"), texts(tasks[0]))
        // mTaskList is private and read by reflection; the room must have received both tasks, and
        // renaming the field breaks this check.
        val handed = AudienceActivity::class.java.getDeclaredField("mTaskList").apply { isAccessible = true }.get(room) as List<*>
        assertEquals(2, handed.size)
    }

    @Test
    fun complaintAppointmentAndShare() {
        enter()
        clickOverlay(R.id.btn_complaint)
        // Empty complaint content only toasts; once text is entered, the request goes to
        // api/Live/Complaint with its type.
        dialogView(R.id.btn_submit_feedback).performClick()
        assertEquals("请输入投诉内容", latestToast())
        (dialogView(R.id.et_feedback_content) as EditText).setText("画面卡顿")
        dialogView(R.id.btn_submit_feedback).performClick()
        settle()
        assertEquals("api/Live/Complaint", server.inbox.last()["path"].asString)
        assertEquals("直播内容", server.inbox.last()["type"].asString)

        // iv_dashboard opens the appointment dialog, and its content is checked as the last
        // request in the inbox.
        clickOverlay(R.id.iv_dashboard)
        (dialogView(R.id.et_appointment_contact) as EditText).setText("13800138000")
        (dialogView(R.id.et_appointment_content) as EditText).setText("想咨询用药")
        dialogView(R.id.btn_submit_appointment).performClick()
        settle()
        assertEquals("想咨询用药", server.inbox.last()["content"].asString)

        clickOverlay(R.id.btn_share)
        // Sharing to WeChat only toasts an install prompt, since no WeChat client is installed
        // under Robolectric.
        dialogView(R.id.btn_share_wechat).performClick()
        assertEquals("请先安装微信客户端", latestToast())
    }

    @Test
    fun customerServiceOpensAndResyncsTheProfile() {
        enter()
        room.findViewById<View>(R.id.btn_customer_service).performClick()
        // Customer service is started for a result with a url extra containing h5/service; on
        // RESULT_OK the room re-reads the cached user and updates the room engine's self name.
        val forResult = shadowOf(room).nextStartedActivityForResult
        assertTrue(forResult.intent.getStringExtra("url")!!.contains("h5/service"))
        cache.setUser(cache.getUser().copy(nickname = "王小明2"))
        shadowOf(room).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        assertEquals("王小明2", TUIRoomEngine.getSelfInfo().userName)

        // For the second user, the customer-service button is gone.
        enter(mobile = "13900139000", password = "654321")
        assertEquals(View.GONE, room.findViewById<View>(R.id.btn_customer_service).visibility)
    }

    @Test
    fun tabsSwitchContentAndColours() {
        enter(screen = 1)
        // The leaderboard tab shows its container and hides the comments; the selected tab's text
        // is 0xFF333333 and the others' is 0xFF999999.
        kit(KitR.id.tab_leaderboard).performClick()
        settle()
        assertEquals(View.VISIBLE, kit(KitR.id.ll_leaderboard_container).visibility)
        assertEquals(View.GONE, kit(KitR.id.rv_interaction_comments).visibility)
        assertEquals(0xFF333333.toInt(), (kit(KitR.id.tab_leaderboard) as TextView).currentTextColor)
        assertEquals(0xFF999999.toInt(), (kit(KitR.id.tab_interaction) as TextView).currentTextColor)
        // With no leaderboard data, the list shows a single placeholder row.
        assertEquals("暂无排行榜数据", (rows(kit(KitR.id.rv_leaderboard) as RecyclerView).single() as TextView).text.toString())
        kit(KitR.id.tab_introduction).performClick()
        assertEquals("暂无房间介绍", (kit(KitR.id.tv_introduction_content) as TextView).text.toString())
        assertEquals(View.VISIBLE, kit(KitR.id.tab_introduction_indicator).visibility)
        kit(KitR.id.tab_interaction).performClick()
        assertEquals(View.VISIBLE, kit(KitR.id.rv_interaction_comments).visibility)
    }

    @Test
    fun pictureInPicture() {
        enter()
        // Picture-in-picture is checked only by its toast.
        kit(KitR.id.btn_pip).performClick()
        assertEquals("已进入画中画模式", latestToast())
    }
}
