/*
 * Fills a grid of video cards, each with a title, a cover loaded through VideoCoverLoader and an
 * optional status badge. Card taps and reissue-badge taps go to separate listener callbacks.
 * submitList replaces the whole list and redraws every card, but only when
 * TodayVideoListHelper.isSameForDisplay says the new list differs. bind chooses the badge:
 * statusCode 2 forces a clickable "补领" badge. Otherwise the status text is shortened to a fixed
 * label, and the first matching character in it picks both colours.
 */
package com.talvatec.live.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.R
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.util.TodayVideoListHelper
import com.talvatec.live.util.VideoCoverLoader

class NewVideoAdapter(
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<NewVideoAdapter.VideoViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: TodayVideo)

        /** 「补领」角标点击，与卡片点击分开回调 */
        fun onReissueClick(item: TodayVideo) {}
    }

    /**
     * The adapter owns this list; submitList clears and refills it rather than keeping the
     * caller's list.
     */
    private val items = mutableListOf<TodayVideo>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener, position == items.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_home_grid_card, parent, false)
        return VideoViewHolder(view)
    }

    fun submitList(list: List<TodayVideo>?) {
        val next = list ?: emptyList()
        // Returning early skips notifyDataSetChanged, so an unchanged refresh does not rebind
        // cards or reload covers.
        if (TodayVideoListHelper.isSameForDisplay(items, next)) {
            return
        }
        items.clear()
        items.addAll(next)
        notifyDataSetChanged()
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardRoot = itemView.findViewById<View>(R.id.video_card_root)
        private val title = itemView.findViewById<TextView>(R.id.tv_video_title)
        private val statusBadge = itemView.findViewById<TextView>(R.id.tv_status_badge)
        private val statusOverlay = itemView.findViewById<TextView>(R.id.tv_status)
        private val cover = itemView.findViewById<ImageView>(R.id.iv_video_thumbnail)
        private val playButton = itemView.findViewById<View>(R.id.iv_play_button)
        private val divider = itemView.findViewById<View>(R.id.divider)

        companion object {
            private val LEARNED_BG = Color.parseColor("#E8F0FF")
            private val LEARNED_FG = Color.parseColor("#4A80F0")
            private val UNLEARNED_BG = Color.parseColor("#F0F0F0")
            private val UNLEARNED_FG = Color.parseColor("#999999")
            private val REISSUE_BG = Color.parseColor("#4A80F0")
            private val REISSUE_FG = Color.WHITE
        }

        /**
         * The checks run in order, so a text containing both "已" and "补" gets the learned colours.
         * Text with none of the three characters falls back to the unlearned pair; badgeTextColor
         * follows the same order.
         */
        private fun badgeBgColor(s: String): Int = when {
            s.contains("已") -> LEARNED_BG
            s.contains("补") -> REISSUE_BG
            s.contains("未") -> UNLEARNED_BG
            else -> UNLEARNED_BG
        }

        private fun badgeTextColor(s: String): Int = when {
            s.contains("已") -> LEARNED_FG
            s.contains("补") -> REISSUE_FG
            s.contains("未") -> UNLEARNED_FG
            else -> UNLEARNED_FG
        }

        /**
         * The click listener is cleared too, because a recycled holder may still carry the reissue
         * callback from an earlier item.
         */
        private fun hideStatus() {
            statusBadge.visibility = View.GONE
            statusBadge.background = null
            statusBadge.setOnClickListener(null)
        }

        /** 角标统一为短标签 */
        private fun normalizeStatusText(raw: String): String = when {
            // For example, "已学习完成" becomes "已学习", while a text with none of the three characters
            // is kept as is. An empty text stays empty, which bind uses to hide the badge.
            raw.contains("已") -> "已学习"
            raw.contains("补") -> "补领"
            raw.contains("未") -> "未学习"
            else -> raw
        }

        private fun showStatus(raw: String, bgColor: Int, textColor: Int, onClick: (() -> Unit)?) {
            statusBadge.visibility = View.VISIBLE
            statusBadge.text = raw
            statusBadge.setTextColor(textColor)

            // The corner radius is 13 dp converted to pixels, for example 26 px at density 2.
            val density = statusBadge.resources.displayMetrics.density
            val cornerPx = 13f * density
            val bg = GradientDrawable().apply {
                cornerRadius = cornerPx
                setColor(bgColor)
            }
            // Clearing any tint keeps the new background colour from being recoloured by a tint
            // left from the layout or an earlier bind.
            ViewCompat.setBackgroundTintList(statusBadge, null)
            statusBadge.background = bg
            // The badge is raised first and the play button second, so the play button ends up
            // topmost where they overlap.
            statusBadge.bringToFront()
            playButton.bringToFront()

            // A null onClick removes the previous handler, so a recycled badge cannot fire an
            // earlier reissue callback.
            if (onClick != null) {
                statusBadge.setOnClickListener { onClick() }
            } else {
                statusBadge.setOnClickListener(null)
            }
        }

        fun bind(item: TodayVideo, listener: OnItemClickListener, isLast: Boolean) {
            title.text = item.title

            // statusCode 2 takes precedence over the status text. Only this badge is clickable,
            // and it calls onReissueClick rather than onItemClick.
            if (item.statusCode == 2) {
                showStatus("补领", REISSUE_BG, REISSUE_FG) { listener.onReissueClick(item) }
            } else {
                val label = normalizeStatusText(item.status)
                if (label.isNotEmpty()) {
                    showStatus(label, badgeBgColor(label), badgeTextColor(label), null)
                } else {
                    hideStatus()
                }
            }

            // The overlay status view is always hidden, so the badge alone carries the status.
            statusOverlay.visibility = View.GONE
            VideoCoverLoader.load(cover, item.imageUrl)

            // Card taps are handled on the card root view and report the item bound here.
            cardRoot.setOnClickListener {
                listener.onItemClick(item)
            }

            divider?.visibility = View.GONE
        }
    }
}
