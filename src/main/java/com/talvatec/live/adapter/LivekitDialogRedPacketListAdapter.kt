/*
 * Shows a list of red packets, each row with its amount, type and either a receive time or the
 * "未领" marker, and reports row taps to an optional listener. The list comes from the constructor
 * or later from updateData, which swaps it in and redraws every row. onCreateViewHolder inflates a
 * row, and onBindViewHolder fills it through the holder's bind and attaches the click.
 */
package com.talvatec.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.model.RedPacket

class LivekitDialogRedPacketListAdapter(
    list: MutableList<RedPacket>?
) : RecyclerView.Adapter<LivekitDialogRedPacketListAdapter.LivekitRedPacketViewHolder>() {
    private var mListener: OnRedPacketClickListener? = null

    interface OnRedPacketClickListener {
        fun onRedPacketClick(redPacket: RedPacket)
    }
    /**
     * A null list from the constructor becomes an empty one, so getItemCount returns 0 and the
     * adapter still works.
     */
    private var list: List<RedPacket> = list ?: mutableListOf()
    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnRedPacketClickListener(mListener: OnRedPacketClickListener?) {
        this.mListener = mListener
    }
    class LivekitRedPacketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val amount: TextView = itemView.findViewById(R.id.list_item_amount)
        val type: TextView = itemView.findViewById(R.id.list_item_type)
        val time: TextView = itemView.findViewById(R.id.list_item_time)
        /**
         * These two image views are nullable, so a row layout without them still binds, and the ?.
         * calls below skip them.
         */
        val receivedImage: ImageView? = itemView.findViewById(R.id.list_item_received_image)
        val receivedGet: ImageView? = itemView.findViewById(R.id.list_item_get_image)
        fun bind(item: RedPacket) {
            amount.text = item.amount.toString()
            type.text = item.type
            val receivedTime = item.receivedTime
            // An empty time and the literal "未领" both count as not yet received. For example, ""
            // shows "未领" with the get image, while any other text is shown as is with the received
            // image.
            if (receivedTime.isNotEmpty() && receivedTime != "未领") {
                time.text = receivedTime
                receivedImage?.visibility = View.VISIBLE
                receivedGet?.visibility = View.GONE
            } else {
                time.text = "未领"
                receivedImage?.visibility = View.GONE
                receivedGet?.visibility = View.VISIBLE
            }
        }

    }

    fun updateData(list: MutableList<RedPacket>?) {
        // Keeps the passed list itself and redraws all rows; null clears the list.
        this.list = list ?: mutableListOf()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: LivekitRedPacketViewHolder,
        position: Int
    ) {
        val item = list[position]
        holder.bind(item)
        // The listener is read at click time, so setting it after binding still takes effect. The
        // item is the one captured when this row was bound.
        holder.itemView.setOnClickListener {
            mListener?.onRedPacketClick(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LivekitRedPacketViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.livekit_dialog_red_packet_list_item, parent, false)
        return LivekitRedPacketViewHolder(view)
    }

}
