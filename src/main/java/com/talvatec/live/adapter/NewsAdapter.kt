/*
 * Lists news entries with a title, publish time and formatted hit count, and forwards a tap on any
 * row to the single-method listener. submitList replaces the whole list and redraws every row.
 * bind hides the hit-count row when HitsFormatter.formatNewsHits yields "0".
 */
package com.talvatec.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.model.NewsItem
import com.talvatec.live.util.HitsFormatter

class NewsAdapter(
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(item: NewsItem)
    }

    /**
     * The adapter owns this list; submitList copies entries into it, and null just empties it.
     */
    private val items = mutableListOf<NewsItem>()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener, isLast = position == items.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_news, parent, false)
        return NewsViewHolder(view)
    }

    fun submitList(list: List<NewsItem>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title = itemView.findViewById<TextView>(R.id.tv_news_title)
        private val publishTime = itemView.findViewById<TextView>(R.id.tv_news_time)
        private val views = itemView.findViewById<TextView>(R.id.tv_news_views)
        private val viewsRow: View = itemView.findViewById(R.id.ll_news_views_row)
        private val divider = itemView.findViewById<View>(R.id.divider)

        fun bind(item: NewsItem, listener: OnItemClickListener, @Suppress("UNUSED_PARAMETER") isLast: Boolean) {
            // A null title or time becomes an empty string, so a recycled row never keeps the
            // previous item's text.
            title.text = item.title ?: ""
            publishTime.text = item.time ?: ""
            views.text = HitsFormatter.formatNewsHits(item.hits)

            // A row whose formatted count is exactly "0" drops the whole views row. Any other
            // result, including an empty string, keeps the row visible.
            if (HitsFormatter.formatNewsHits(item.hits) == "0") {
                viewsRow.visibility = View.GONE
            } else {
                viewsRow.visibility = View.VISIBLE
            }
            itemView.setOnClickListener { listener.onItemClick(item) }
            // The divider is hidden on every row, whatever its position.
            divider?.visibility = View.GONE
        }
    }
}
