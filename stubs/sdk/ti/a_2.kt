package ti

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.trtc.uikit.livekit.R
import com.trtc.uikit.livekit.component.barrage.BarrageStreamView

/**
 * Stand-in for the live kit's audience container (the real kit comes with Tencent's cloud and
 * renderer and is served by no registry). It shows a plain placeholder where the video would be,
 * joins the room's IM group, shows the room's comments, sends the bottom bar's comment input to
 * the group, reports the room's end (the group dismissed) and the picture-in-picture button to its
 * listeners. [p] binds it to a room; [f]/[s] add and remove listeners; [l] and [h] switch the
 * comment input and the PiP button; [m] tells it about picture-in-picture mode, in which only the
 * video area shows.
 */
class a_2(context: Context) : FrameLayout(context) {

    private val listeners = ArrayList<b_2.a_2>()
    private var roomId: String? = null

    private val groupListener = object : V2TIMGroupListener() {
        override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
            if (groupID != roomId) return
            listeners.toList().forEach { it.onLiveEnded(groupID.orEmpty(), opUser?.nickName.orEmpty(), "") }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.livekit_audience_container, this, true)
        findViewById<View>(R.id.btn_pip).setOnClickListener {
            listeners.toList().forEach { it.onPictureInPictureClick() }
        }
        findViewById<View>(R.id.btn_send_barrage).setOnClickListener { send() }
    }

    private fun send() {
        val input = findViewById<EditText>(R.id.et_barrage)
        val text = input.text.toString().trim()
        val room = roomId ?: return
        if (text.isEmpty()) return
        V2TIMManager.getInstance().sendGroupTextMessage(text, room, 0, null)
        input.setText("")
    }

    fun p(activity: Activity, roomId: String) {
        this.roomId = roomId
        gg.b_2.d().join(roomId)
        V2TIMManager.getInstance().addGroupListener(groupListener)
        V2TIMManager.getInstance().joinGroup(roomId, "", null)
        findViewById<BarrageStreamView>(R.id.barrage_stream_view).bind(roomId)
    }

    fun f(listener: b_2.a_2) {
        listeners.add(listener)
    }

    /** Removing the activity's listener is its leaving: the room's group is quit. */
    fun s(listener: b_2.a_2) {
        listeners.remove(listener)
        val room = roomId ?: return
        findViewById<BarrageStreamView>(R.id.barrage_stream_view).unbind()
        V2TIMManager.getInstance().removeGroupListener(groupListener)
        V2TIMManager.getInstance().quitGroup(room, null)
        gg.b_2.d().leave(room)
    }

    fun l(enable: Boolean) {
        findViewById<View>(R.id.ll_barrage_input).visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun h(enable: Boolean) {
        findViewById<View>(R.id.btn_pip).visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun m(inPictureInPicture: Boolean) {
        val shown = if (inPictureInPicture) View.GONE else View.VISIBLE
        findViewById<View>(R.id.barrage_stream_view).visibility = shown
        findViewById<View>(R.id.cl_function).visibility = shown
    }
}
