/*
 * Robolectric tests drive the live tab of the main screen and check what its list of rooms shows.
 * Each test opens the tab through the shared test base and reads the fragment's views through its
 * binding. After each click the test calls settle() and then asserts on rows, toasts, dialogs or
 * started activities. The tab pills filter rooms by status, and each row has a title and an action
 * button whose text and behaviour depend on that status. Server-side state is changed between
 * steps to force particular replies.
 */
package com.talvatec.live.fragment.live

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.adapter.LiveAdapter
import com.talvatec.live.databinding.FragmentLiveBinding
import com.talvatec.live.model.LiveRoom
import com.talvatec.live.model.LiveRoomItem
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

@RunWith(RobolectricTestRunner::class)
class LiveFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * This is a custom getter, not a stored value, so the fragment and its binding are fetched
     * again on each use. The double-bang on binding fails the test if the view has been destroyed.
     */
    private val tab get() = main.supportFragmentManager.findFragmentByTag("LiveFragment") as LiveFragment
    private val b: FragmentLiveBinding get() = tab.binding!!

    private fun open() {
        main = openTab(R.id.nav_live)
    }

    /**
     * Returns row titles in on-screen order, so the visible list can be compared with an expected
     * list of room names.
     */
    private fun rooms() = rows(b.rvLive).map { it.findViewById<TextView>(R.id.tv_room_title).text.toString() }

    /**
     * Returns the action button of the row at the given index; index 0 is the first visible row of
     * the current status tab.
     */
    private fun actionOf(index: Int) = rows(b.rvLive)[index].findViewById<TextView>(R.id.btn_action)

    @Test
    fun roomsAreSplitByStatus() {
        open()
        // Only the live room shows at first, and the live pill's text uses the primary colour,
        // which marks it as selected.
        assertEquals(listOf("慢病用药直播课"), rooms())
        assertEquals(ContextCompat.getColor(app, R.color.login_primary), b.tvTabLive.currentTextColor)
        b.tabUpcoming.performClick()
        settle()
        assertEquals(listOf("冬季养生讲座", "儿童用药安全"), rooms())
        // After switching tabs, the live pill's text turns white and loses its background, while
        // the upcoming pill gets the selected drawable.
        assertEquals(ContextCompat.getColor(app, android.R.color.white), b.tvTabLive.currentTextColor)
        assertEquals(R.drawable.live_tab_pill_selected, shadowOf(b.tabUpcoming.background).createdFromResId)
        assertNull(b.tabLive.background)
        b.tabEnded.performClick()
        settle()
        assertEquals(listOf("高血压防治回顾"), rooms())
        // An ended room's action button says it has no replay.
        assertEquals("暂无回放", actionOf(0).text.toString())
        pullToRefresh(b.swipeRefresh)
        assertEquals("数据已刷新", latestToast())
    }

    @Test
    fun theCachedListShowsFirstAndAnEmptyStatusShowsTheEmptyView() {
        signIn()
        server.stop()
        // The cache entry is written with the server stopped, so whatever the tab shows can only
        // come from this cached JSON of one live room with id 9.
        cache.save("list_lives", com.google.gson.Gson().toJson(listOf(LiveRoomItem(LiveRoom(id = 9, title = "缓存直播", status = 1)))), com.talvatec.live.cache.AppCacheManager.CacheType.STRING)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Thread.sleep(350)
        main.binding!!.bottomNavigation.selectedItemId = R.id.nav_live
        settle()
        assertEquals(listOf("缓存直播"), rooms())
        b.tabEnded.performClick()
        settle()
        // The cached room has status 1, so nothing falls under the ended tab and the empty view
        // appears.
        assertEquals(View.VISIBLE, b.emptyView.visibility)
    }

    @Test
    fun aListSubmittedBeforeTheLastOneLandedStillShowsWhole() {
        open()
        val adapter = b.rvLive.adapter as LiveAdapter
        fun item(id: String, title: String) = LiveRoomItem().apply { roomId = id; roomTitle = title }
        adapter.submitList(listOf(item("9", "甲"), item("101", "慢病用药直播课")))
        // The first diff is posted, not yet dispatched, when the second list comes.
        for (i in 0 until 100) if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(10)
        adapter.submitList(listOf(item("101", "慢病用药直播课")))
        settle()
        // Only the second list may remain; a stale row from the first list would make this
        // assertion fail.
        assertEquals(listOf("慢病用药直播课"), rooms())
    }

    @Test
    fun bookingAnUpcomingRoom() {
        open()
        b.tabUpcoming.performClick()
        settle()
        actionOf(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle()
        assertEquals("预约成功！", latestToast())
        assertEquals("已预约", actionOf(0).text.toString())
        // The number of shown dialogs is counted so the second tap can be checked to open none,
        // since the room is already booked.
        val dialogs = ShadowDialog.getShownDialogs().size
        actionOf(0).performClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // Another device booked the second room meanwhile: the server refuses.
        val second = server.room(103)!!
        // The signed-in user's id, 1001, is put in the room's booked list before the app's request
        // reaches the server.
        second.add("appointed", com.google.gson.JsonArray().apply { add(1001) })
        actionOf(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle()
        assertEquals("您已预约该直播间，无需重复预约", latestToast())
    }

    @Test
    fun leavingBeforeABookingIsAnsweredIsQuiet() {
        open()
        b.tabUpcoming.performClick()
        settle()
        actionOf(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        // The screen is left right after confirming, before settle() lets the reply arrive.
        leaveMainScreen()
        settle()
        // The booking still reached the server for room 102, even though no screen was left to
        // show its result.
        assertTrue(server.room(102)!!["appointed"].asJsonArray.contains(com.google.gson.JsonPrimitive(1001)))
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnRoom() {
        open()
        val adapter = b.rvLive.adapter as LiveAdapter
        fun item(id: String, streamer: String, start: String) =
            LiveRoomItem().apply { roomId = id; streamerName = streamer; startTime = start; liveDuration = 90 }
        adapter.submitList(listOf(item("1", "李医生", "2026-12-20 10:30"), item("2", "", "12-20 10:30")))
        settle()
        // A holder made directly and bound twice acts as a recycled row, so every field set by the
        // first bind must be overwritten by the second.
        val holder = adapter.onCreateViewHolder(b.rvLive, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("李医生", holder.bottomTitle!!.text.toString())
        // The end time is the start plus liveDuration minutes: 10:30 plus 90 gives 12:00.
        assertEquals("结束时间：2026-12-20 12:00", holder.endTime!!.text.toString())
        adapter.onBindViewHolder(holder, 1)
        // An empty streamer name must clear the text rather than keep the previous row's name.
        assertEquals("", holder.bottomTitle!!.text.toString())
        // A start without a year gives an end without one.
        assertEquals("结束时间：12-20 12:00", holder.endTime!!.text.toString())
    }

    @Test
    fun liveAndEndedRoomsOpenTheRoom() {
        open()
        actionOf(0).performClick()
        // Tapping a live room's action starts the audience screen with the room id as a string
        // extra.
        val room = shadowOf(main).nextStartedActivity
        assertEquals(AudienceActivity::class.java.name, room.component!!.className)
        assertEquals("101", room.getStringExtra("roomId"))
        b.tabEnded.performClick()
        settle()
        // For an ended room, a tap on the whole row, not the button, opens the room.
        rows(b.rvLive)[0].performClick()
        assertEquals("104", shadowOf(main).nextStartedActivity.getStringExtra("roomId"))
        // Opening a room leaves the main screen running.
        assertFalse(main.isFinishing)
    }
}
