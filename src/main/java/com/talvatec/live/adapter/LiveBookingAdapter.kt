/*
 * Shows rooms open for booking, with a title, a speaker line and a booking button. submitList
 * replaces all rows and redraws the whole list, while updateAppointmentStatus changes one room's
 * flag and redraws only that row. ViewHolder is an inner class, so its click handler can read the
 * adapter's items and listener at tap time.
 */
package com.talvatec.live.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.model.LiveRoomItem
import java.util.Objects

class LiveBookingAdapter(
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<LiveBookingAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: LiveRoomItem)
        fun onAppointmentClick(item: LiveRoomItem)
    }

    private val items = ArrayList<LiveRoomItem>()

    /**
     * A null list clears every row; no diff is made, so the whole list is redrawn.
     */
    fun submitList(newItems: List<LiveRoomItem>?) {
        items.clear()
        newItems?.let { items.addAll(it) }
        notifyDataSetChanged()
    }
    
    /**
     * Changes the first item whose roomId equals the given one, two nulls included, and stops; the
     * item object itself is modified, so other holders of the same object see the new flag. No
     * match leaves everything untouched.
     */
    fun updateAppointmentStatus(roomId: String?, isAppointed: Boolean) {
        for (i in items.indices) {
            val item = items[i]
            if (Objects.equals(item.roomId, roomId)) {
                item.isAppointed = isAppointed
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live_booking, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val tvStreamer: TextView = itemView.findViewById(R.id.tv_streamer)
        private val btnBook: Button = itemView.findViewById(R.id.btn_book)

        /**
         * The handler is set once per holder rather than per bind, so it reads the row's current
         * position at tap time; NO_POSITION, which can occur while the adapter is updating, makes
         * the tap do nothing.
         */
        init {
            // 设置预约按钮点击事件
            btnBook.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = items[position]
                    listener.onItemClick(item)
                }
            }
        }

        /**
         * Both branches set the label and the tint from isAppointed, so a recycled button always
         * shows the new room's booking state.
         */
        fun bind(item: LiveRoomItem) {
            tvTitle.text = item.roomTitle
            tvStreamer.text = "主讲人:" + item.streamerName
            
            // 设置按钮样式和状态
            if (item.isAppointed) {
                // 已预约状态
                btnBook.text = "已预约"
                btnBook.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.context, R.color.booking_completed_border)
                )
            } else {
                // 未预约状态
                btnBook.text = "预约"
                btnBook.isEnabled = true
                btnBook.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.context, R.color.checkin_text_primary)
                )
            }
        }
    }
}
