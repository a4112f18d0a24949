package gg

import androidx.lifecycle.MutableLiveData
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import hg.a_2 as Comment

/**
 * Stand-in for the live kit's barrage component (see ti.a_2): one state per joined room, fed by
 * the room's IM text messages.
 */
class b_2 private constructor() {

    /** [b] is the signed-in user's id, [d] the room's comments in arrival order. */
    class State(@JvmField val b: String?, @JvmField val d: MutableLiveData<List<Comment>>)

    private val states = HashMap<String, State>()

    private val listener = object : V2TIMSimpleMsgListener() {
        override fun onRecvGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
            val state = states[groupID ?: return] ?: return
            val comment = Comment(sender?.userID.orEmpty(), sender?.nickName ?: sender?.userID.orEmpty(), text.orEmpty())
            state.d.value = state.d.value.orEmpty() + comment
        }
    }

    /** The room's state, or null until the container has joined it. */
    fun a(roomId: String): State? = states[roomId]

    fun join(roomId: String) {
        if (states.isEmpty()) V2TIMManager.getInstance().addSimpleMsgListener(listener)
        states.getOrPut(roomId) { State(V2TIMManager.getInstance().loginUser, MutableLiveData(emptyList())) }
    }

    fun leave(roomId: String) {
        states.remove(roomId)
        if (states.isEmpty()) V2TIMManager.getInstance().removeSimpleMsgListener(listener)
    }

    companion object {
        private val instance = b_2()

        @JvmStatic
        fun d(): b_2 = instance
    }
}
