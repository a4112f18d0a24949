/*
 * Shows a paged list of videos with an optional trailing loading row. Callers fill it with
 * submitList for the first page, append later pages with addItems, and toggle setLoading around
 * each fetch. The loading flag drives the item count, the view type, and the insert or remove
 * notification for the extra row. Video rows load covers with Glide and report taps to the
 * listener.
 */
package com.talvatec.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talvatec.live.R
import com.talvatec.live.model.TodayVideo

class PaginatedVideoAdapter(
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING = 1
    }

    private val items = mutableListOf<TodayVideo>()
    /**
     * While true, one extra row sits at index items.size. For example, 10 videos give a count of
     * 11, with the spinner at position 10.
     */
    private var isLoading = false

    fun isLoading(): Boolean = isLoading

    interface OnItemClickListener {
        fun onItemClick(item: TodayVideo)
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last video can be the loading row, and only while the
        // flag is set.
        return if (position == items.size && isLoading) {
            TYPE_LOADING
        } else {
            TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return items.size + if (isLoading) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows need no binding, so only video holders are filled here.
        if (holder is VideoViewHolder) {
            val item = items[position]
            holder.bind(item, listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LOADING) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_news_style, parent, false)
            VideoViewHolder(view)
        }
    }

    fun submitList(list: List<TodayVideo>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<TodayVideo>?) {
        // The inserted range starts at the old size; for example, 10 existing plus 5 new notifies
        // positions 10 to 14. A null list adds and notifies nothing.
        val startPosition = items.size
        if (newItems != null) {
            items.addAll(newItems)
            notifyItemRangeInserted(startPosition, newItems.size)
        }
    }

    fun setLoading(loading: Boolean) {
        val wasLoading = isLoading
        isLoading = loading

        // Notifies only on an actual change, so calling setLoading(true) twice does not insert a
        // second spinner row.
        if (wasLoading != loading) {
            if (loading) {
                notifyItemInserted(items.size)
            } else {
                // The loading row sat at index items.size, so that is the position reported as
                // removed.
                notifyItemRemoved(items.size)
            }
        }
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title = itemView.findViewById<TextView>(R.id.tv_title)
        private val sub = itemView.findViewById<TextView>(R.id.tv_sub)
        private val count = itemView.findViewById<TextView>(R.id.tv_views)
        private val status = itemView.findViewById<TextView>(R.id.tv_status)
        private val cover = itemView.findViewById<ImageView>(R.id.iv_cover)

        fun bind(item: TodayVideo, listener: OnItemClickListener) {
            // Views are read with ?., so a layout lacking any of these ids still binds the rest.
            title?.text = item.title
            sub?.visibility = View.GONE
            count?.text = item.hits ?: ""
            status?.text = item.status
            cover?.apply {
                // Glide caches both the source and decoded images on disk, and shows the
                // placeholder drawable while loading and on failure.
                Glide.with(context)
                    .load(item.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.image_placeholder_background)
                    .error(R.drawable.image_placeholder_background)
                    .into(this)
            }
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    }
}
