/*
 * Exercises several screens against the server's data after signIn(). A video category pages its
 * list and opens a video, and search lists matches or shows its empty view. Feedback validates its
 * input and sends type and content, and the QR scanner binds a store or simply shows other text.
 * For scanning, showQr() reaches the activity's private camera by reflection, draws a QR code into
 * a preview frame and hands that frame to the preview callback through the camera shadow.
 */
package com.talvatec.live.activity.home

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.activity.video.VideoActivity
import com.talvatec.live.activity.video.VideoCategoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {

    /**
     * mapNotNull drops rows that have no tv_title view, so the count covers only rows that carry a
     * title.
     */
    private fun titles(list: RecyclerView) = rows(list).mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }

    @Test
    fun categoryListsItsVideosPageByPage() {
        signIn()
        val intent = Intent(app, VideoCategoryActivity::class.java).putExtra("type_key", "health").putExtra("type_name", "健康科普")
        val page = Robolectric.buildActivity(VideoCategoryActivity::class.java, intent).setup().get()
        settle()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds ten videos; loadNextPage() adds one more, giving eleven.
        assertEquals(10, titles(list).size)
        page.loadNextPage()
        settle()
        assertEquals(11, titles(list).size)
        // Tapping the first row starts VideoActivity with that video's title as the title extra.
        rows(list)[0].performClick()
        val play = shadowOf(page).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, play.component!!.className)
        assertEquals("冬季养生小常识", play.getStringExtra("title"))
    }

    @Test
    fun searchListsTheMatchingVideos() {
        signIn()
        // The keyword arrives as the search_keyword extra, so results load on start without a tap;
        // a keyword that matches nothing then shows the empty view.
        val page = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java).putExtra("search_keyword", "用药")).setup().get()
        settle()
        val list = page.findViewById<RecyclerView>(R.id.rv_result)
        assertEquals(listOf("科学用药十问", "儿童合理用药"), titles(list))
        page.findViewById<EditText>(R.id.et_search).setText("没有这个")
        page.findViewById<View>(R.id.tv_search_action).performClick()
        settle()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun feedbackSendsTypeAndContent() {
        signIn()
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Submitting with empty content only shows the prompt toast and sends nothing.
        page.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入反馈内容", latestToast())
        page.findViewById<RadioButton>(R.id.rb_complaint).isChecked = true
        page.findViewById<EditText>(R.id.et_feedback_content).setText("视频加载慢")
        // The counter shows typed length over the 500 limit: the five characters entered give
        // 5/500.
        assertEquals("5/500", page.findViewById<TextView>(R.id.tv_feedback_count).text.toString())
        page.findViewById<View>(R.id.btn_submit).performClick()
        settle()
        assertTrue(page.isFinishing)
        // single() also checks that exactly one request reached the inbox, the one sent after the
        // content was filled in.
        val sent = server.inbox.single()
        assertEquals("投诉", sent["type"].asString)
        assertEquals("视频加载慢", sent["content"].asString)
    }

    /** Shows the camera a QR code: its frame's luminance plane holds the code, as NV21 does. */
    private fun showQr(page: ScanQRActivity, text: String) {
        // camera is a private field read by reflection, so renaming it breaks this helper.
        val camera = ScanQRActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(page) as Camera
        val size = camera.parameters.previewSize
        // The code is encoded at the preview size, so each frame pixel maps to exactly one matrix
        // cell.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // An NV21 frame is width*height luminance bytes followed by half as many chroma bytes; a
        // 640x480 preview, for example, needs 307200 + 153600 = 460800 bytes. Chroma is filled
        // with neutral 0x80, so only luminance carries the code.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0x80.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Dark modules become luminance 0 and light ones 0xff; matrix is indexed x then y,
            // while the frame is row-major.
            frame[y * size.width + x] = if (matrix[x, y]) 0 else 0xff.toByte()
        }
        shadowOf(camera).invokePreviewCallback(frame)
        settle()
    }

    @Test
    fun scanningAStoreCodeBindsTheStore() {
        // A second user signs in here. After the shop code is scanned, the result text names the
        // store, and after settling the cached user's shopID is 2.
        signIn("13900139000", "654321")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = Robolectric.buildActivity(ScanQRActivity::class.java).setup().get()
        showQr(page, "shop:SH002")
        assertEquals("已绑定门店：康宁药房（东城店）", page.findViewById<TextView>(R.id.tv_result).text.toString())
        settle()
        assertEquals(2, cache.getUser().shopID)

        val other = Robolectric.buildActivity(ScanQRActivity::class.java).setup().get()
        // Text without the shop: prefix is shown unchanged.
        showQr(other, "https://example.org/hello")
        assertEquals("https://example.org/hello", other.findViewById<TextView>(R.id.tv_result).text.toString())
    }
}
