/*
 * Shows upcoming live items as rows with a title, a line joining start time and streamer name, and
 * a cover image loaded by Glide. Row taps go to an optional listener. Each submitList replaces all
 * items and redraws the whole list.
 */
package com.talvatec.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talvatec.live.R
import com.talvatec.live.model.UpcomingLiveItem

/**
 * The listener may be null, in which case taps do nothing.
 */
class UpcomingLiveAdapter @JvmOverloads constructor(private var listener: OnItemClickListener? = null) :
    RecyclerView.Adapter<UpcomingLiveAdapter.UpViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: UpcomingLiveItem)
    }

    private val items = mutableListOf<UpcomingLiveItem>()

    fun submitList(list: List<UpcomingLiveItem>?) {
        items.clear()
        // A null list leaves the adapter empty.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming_live, parent, false)
        return UpViewHolder(view)
    }

    override fun onBindViewHolder(holder: UpViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.sub.text = item.startTime + " · " + item.streamerName
        // Glide shows the placeholder until the image arrives and caches both the source and the
        // transformed image on disk.
        Glide.with(holder.cover.context)
            .load(item.imageUrl)
            .placeholder(R.drawable.ic_launcher_foreground)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.cover)

        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    class UpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Non-null fields: the layout must contain all three ids, or creating the holder fails.
         */
        val title: TextView = itemView.findViewById(R.id.tv_up_title)
        val sub: TextView = itemView.findViewById(R.id.tv_up_sub)
        val cover: ImageView = itemView.findViewById(R.id.iv_cover)
    }
}
