/*
 * Lists a room's comments: bind attaches a forever-observer that copies each new list and scrolls
 * to its end, and unbind removes it.
 */
package com.trtc.uikit.livekit.component.barrage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.trtc.uikit.livekit.R
import hg.a_2 as Comment

/**
 * Stand-in for the live kit's barrage view (see ti.a_2): the room's comments in a list.
 */
class BarrageStreamView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val comments = ArrayList<Comment>()
    private val observer = Observer<List<Comment>> { list ->
        comments.clear()
        comments.addAll(list)
        list(R.id.rv_msg).adapter?.notifyDataSetChanged()
        if (comments.isNotEmpty()) list(R.id.rv_msg).scrollToPosition(comments.size - 1)
    }
    private var roomId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.livekit_barrage_stream, this, true)
    }

    private fun list(id: Int) = findViewById<RecyclerView>(id)

    fun bind(roomId: String) {
        this.roomId = roomId
        val state = gg.b_2.d().a(roomId) ?: return
        val adapter = jg.f_2(comments)
        adapter.e(0, jg.b_2(context, state.b.orEmpty()))
        list(R.id.rv_msg).layoutManager = LinearLayoutManager(context)
        list(R.id.rv_msg).adapter = adapter
        state.d.observeForever(observer)
    }

    fun unbind() {
        roomId?.let { gg.b_2.d().a(it)?.d?.removeObserver(observer) }
    }
}
