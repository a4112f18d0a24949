/*
 * Lists video items in either a news-style row or a default layout, chosen once at construction,
 * and forwards taps to an optional listener. The same flag picks the inflated layout and is passed
 * to each holder, so bind fills only the fields that layout uses. Each submitList replaces all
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
import com.talvatec.live.model.VideoItem

class VideoAdapter @JvmOverloads constructor(
    private val listener: OnItemClickListener? = null,
    private val useHorizontalLayout: Boolean = false // 是否使用水平布局
) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    interface OnItemClickListener { fun onItemClick(item: VideoItem) }

    private val items = mutableListOf<VideoItem>()

    /**
     * A null list clears the adapter; every call triggers a full redraw, even when the data is
     * unchanged.
     */
    fun submitList(list: List<VideoItem>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val layoutId = if (useHorizontalLayout) 
            R.layout.item_video_news_style 
        else 
            R.layout.item_video
            
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // The holder receives the flag because it must match the layout just inflated; a mismatch
        // would write to absent views and leave visible ones empty.
        return VideoViewHolder(view, useHorizontalLayout)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun getItemCount(): Int = items.size

    class VideoViewHolder(itemView: View, private val useHorizontalLayout: Boolean) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because each layout holds only some of these ids; missing views are skipped by
         * the safe calls.
         */
        private val title: TextView? = itemView.findViewById(R.id.tv_title)
        private val sub: TextView? = itemView.findViewById(R.id.tv_sub)
        private val views: TextView? = itemView.findViewById(R.id.tv_views)
        private val time: TextView? = itemView.findViewById(R.id.tv_time)
        private val cover: ImageView? = itemView.findViewById(R.id.iv_cover)

        fun bind(item: VideoItem, listener: OnItemClickListener?) {
            title?.text = item.title
            
            if (useHorizontalLayout) {
                // 新闻风格布局：作者 · 播放次数
                sub?.text = "${item.author} · ${item.views}次播放"
            } else {
                // 默认布局
                views?.text = "观看${item.views}人"
                time?.text = item.time
            }

            cover?.let {
                // Shows the placeholder while loading and the error drawable if the load fails,
                // and caches both the source and the transformed image on disk.
                Glide.with(it.context)
                    .load(item.imageUrl)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.image_placeholder_background)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
            }

            itemView.setOnClickListener { listener?.onItemClick(item) }
        }
    }
}
