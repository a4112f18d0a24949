/*
 * Renders today's videos as rows in one of two layouts, chosen at construction, and reports row
 * taps and reissue taps to the supplied listener. submitList replaces the backing list and redraws
 * everything, unless the helper finds the new list the same for display. onBindViewHolder hands
 * each item and the adapter's two flags to the holder. The holder fills title and cover, then
 * picks a status renderer by layout. Status code 2 produces either a clickable reissue button or
 * plain gray text, depending on reissueAsText.
 */
package com.talvatec.live.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.talvatec.live.R
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.util.TodayVideoListHelper
import com.talvatec.live.util.VideoCoverLoader

/**
 * 今日視頻列表 Adapter
 * 顯示 title/hits/status/image
 */
class TodayVideoAdapter @JvmOverloads constructor(
    private val listener: OnItemClickListener,
    private val reissueAsText: Boolean = false,
    private val useListCardLayout: Boolean = false
) : RecyclerView.Adapter<TodayVideoAdapter.VideoViewHolder>() {

    /**
     * Only onItemClick must be implemented; onReissueClick has an empty default, so callers that
     * never show the reissue button can ignore it.
     */
    interface OnItemClickListener {
        fun onItemClick(video: TodayVideo)
        /** 补领點擊 */
        fun onReissueClick(video: TodayVideo) {}
    }

    /**
     * Adapter-owned copy of the submitted data; only submitList changes it.
     */
    private val items = mutableListOf<TodayVideo>()

    fun submitList(list: List<TodayVideo>?) {
        val newList = list ?: emptyList()
        // A null argument counts as an empty list. When the helper reports no visible difference,
        // clearing and the full redraw are skipped, so a refresh with unchanged data rebinds no
        // rows.
        if (TodayVideoListHelper.isSameForDisplay(items, newList)) return
        items.clear()
        items.addAll(newList)
        // Whole-list notification: every visible row is rebound, with no item animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val layoutId = if (useListCardLayout) R.layout.item_video_list_card else R.layout.item_video_news_style
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(items[position], listener, reissueAsText, useListCardLayout)
    }

    override fun getItemCount(): Int = items.size

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These fields are nullable because either layout may lack some ids; findViewById then
         * returns null and the safe calls below skip that view.
         */
        private val title: TextView? = itemView.findViewById(R.id.tv_title)
        private val sub: TextView? = itemView.findViewById(R.id.tv_sub)
        private val cover: ImageView? = itemView.findViewById(R.id.iv_cover)
        private val count: TextView? = itemView.findViewById(R.id.tv_views)
        private val status: TextView? = itemView.findViewById(R.id.tv_status)

        fun bind(item: TodayVideo, listener: OnItemClickListener, reissueAsText: Boolean, useListCardLayout: Boolean) {
            title?.text = item.title
            // Subtitle and view count are hidden on every bind, in both layouts.
            sub?.visibility = View.GONE
            count?.visibility = View.GONE

            // Holders are recycled, so each status branch resets text, background, colour and
            // click listener; dropping any reset would let a row keep an earlier item's reissue
            // button or its click handler.
            status?.let { s ->
                if (useListCardLayout) bindListCardStatus(s, item, listener, reissueAsText)
                else bindNewsStyleStatus(s, item, listener, reissueAsText)
            }

            cover?.let { VideoCoverLoader.load(it, item.imageUrl) }
            // The row tap is set on every bind, separately from the status view's own listener.
            itemView.setOnClickListener { listener.onItemClick(item) }
        }

        /** 列表卡片樣式：已学习/未学习/补领按鈕 */
        private fun bindListCardStatus(s: TextView, item: TodayVideo, listener: OnItemClickListener, reissueAsText: Boolean) {
            // Converts dp to pixels with truncation; at density 3.0, dp(10) is 30 and dp(3) is 9.
            val dp = { value: Int -> (value * s.resources.displayMetrics.density).toInt() }
            s.setPadding(dp(10), dp(3), dp(10), dp(3))
            when {
                // Status code 2 takes precedence over the status text, whatever item.status holds.
                item.statusCode == 2 -> {
                    if (reissueAsText) {
                        s.text = "已答题未领取"
                        s.background = null
                        s.setTextColor(0xFF999999.toInt())
                        s.setOnClickListener(null)
                    } else {
                        s.text = "补领"
                        s.setBackgroundResource(R.drawable.home_video_btn_reissue)
                        s.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                        s.setOnClickListener { listener.onReissueClick(item) }
                    }
                }
                else -> {
                    // 按狀態前綴歸一化文本，以套用對應樣式
                    val display = normalizeListStatusText(item.status)
                    s.text = display
                    s.setOnClickListener(null)
                    applyListCardStatusStyle(s, display)
                }
            }
        }

        /**
         * Collapses a status starting with one of three known prefixes to a fixed label, so
         * applyListCardStatusStyle matches it; any other text passes through unchanged.
         */
        private fun normalizeListStatusText(status: String): String = when {
            status.startsWith("已") -> "已学习"
            status.startsWith("补") -> "补领"
            status.startsWith("未") -> "未学习"
            else -> status
        }

        private fun applyListCardStatusStyle(s: TextView, status: String) {
            val white = ContextCompat.getColor(itemView.context, android.R.color.white)
            when {
                status.startsWith("已") -> {
                    s.setBackgroundResource(R.drawable.home_video_btn_learned)
                    s.setTextColor(white)
                }
                status.startsWith("补") -> {
                    s.setBackgroundResource(R.drawable.home_video_btn_reissue)
                    s.setTextColor(white)
                }
                status.startsWith("未") -> {
                    s.setBackgroundResource(R.drawable.home_video_btn_unlearned)
                    s.setTextColor(white)
                }
                else -> {
                    // Unrecognised statuses get the same drawable as the third prefix, and the
                    // text is white in every case.
                    s.setBackgroundResource(R.drawable.home_video_btn_unlearned)
                    s.setTextColor(white)
                }
            }
        }

        /** 新聞樣式：待領取時顯示补领按鈕，其他顯示狀態文字 */
        private fun bindNewsStyleStatus(s: TextView, item: TodayVideo, listener: OnItemClickListener, reissueAsText: Boolean) {
            // A null hit count is written as an empty string.
            count?.text = item.hits ?: ""
            when {
                item.statusCode == 2 -> {
                    if (reissueAsText) {
                        s.text = "已答题未领取"
                        s.setPadding(0, 0, 0, 0)
                        s.background = null
                        s.setTextColor(0xFF999999.toInt())
                        s.setOnClickListener(null)
                    } else {
                        s.text = "补领"
                        val dp = { value: Int -> (value * s.resources.displayMetrics.density).toInt() }
                        // Padding is only added for the button; the gray-text branches zero it, so
                        // a recycled row does not keep the button's padding.
                        s.setPadding(dp(12), dp(4), dp(12), dp(4))
                        s.setBackgroundResource(R.drawable.button_red_background)
                        s.setTextColor(Color.WHITE)
                        s.setOnClickListener { listener.onReissueClick(item) }
                    }
                }
                else -> {
                    // Outside code 2 the raw status text is shown without normalisation, unlike
                    // the list-card style.
                    s.text = item.status
                    s.setPadding(0, 0, 0, 0)
                    s.background = null
                    s.setTextColor(0xFF999999.toInt())
                    s.setOnClickListener(null)
                }
            }
        }
    }
}
