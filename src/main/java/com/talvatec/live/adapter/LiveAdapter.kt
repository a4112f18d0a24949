/*
 * Shows live rooms in a RecyclerView, turning each LiveRoomItem into a card with a status badge,
 * cover image, start and end times, viewer count and an action button. submitList copies the
 * incoming list and diffs it against the current rows on a worker thread using
 * LiveRoomItemDiffCallback. It then swaps the rows and sends change notifications on the main
 * thread. LiveViewHolder binds either the whole card or, given a Bundle of changed keys, only the
 * parts named by the keys that getChangePayload writes. The two listeners are passed into each
 * bind and attached to the card and its button, so taps report the item last bound to that row.
 */
package com.talvatec.live.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvatec.live.R
import com.talvatec.live.model.LiveRoomItem
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class LiveAdapter @JvmOverloads constructor(
    private val listener: OnItemClickListener? = null,
    private val actionListener: OnActionClickListener? = null
) : RecyclerView.Adapter<LiveAdapter.LiveViewHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(item: LiveRoomItem)
    }
    
    fun interface OnActionClickListener {
        fun onActionClick(item: LiveRoomItem)
    }

    /**
     * Rows currently shown; read by getItemCount and onBindViewHolder, and replaced only inside
     * the main-thread post of submitList.
     */
    private val items = ArrayList<LiveRoomItem>()

    /**
     * Returns at once: each call starts its own thread, and the rows change only later, when the
     * posted block runs on the main looper.
     */
    fun submitList(list: List<LiveRoomItem>?) {
        // 在后台线程计算差异
        Thread {
            // Both lists are copied first, so the diff compares fixed snapshots. A list submitted
            // before this diff is dispatched can change `items` meanwhile; see the post below. A
            // null list gives an empty new list, which removes every row.
            val oldList = ArrayList(items)
            val newList = ArrayList<LiveRoomItem>()
            
            list?.let { newList.addAll(it) }
            
            val diffCallback = LiveRoomItemDiffCallback(oldList, newList)
            // calculateDiff with a single argument also detects moves, so a room that changes
            // position is reported as a move rather than as a remove plus an insert; its cost
            // grows with list size, which is why it runs off the main thread.
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            
            // 切换到主线程更新UI
            Handler(Looper.getMainLooper()).post {
                // `items` is swapped on the main thread just before `dispatchUpdatesTo`, so
                // `getItemCount` already matches the new list when the RecyclerView applies the
                // change notifications. A diff whose old list is no longer what `items` holds
                // (another list landed first) would not fit: the whole list is refreshed instead.
                val fits = items == oldList
                items.clear()
                items.addAll(newList)
                if (fits) diffResult.dispatchUpdatesTo(this@LiveAdapter) else notifyDataSetChanged()
            }
        }.start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live, parent, false)
        return LiveViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        holder.bind(items[position], listener, actionListener)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each view is looked up by id once per holder; every field is nullable and every use goes
     * through a null check, so a layout lacking one of the ids just skips that part of the card.
     */
    class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField var status: TextView? = null
        @JvmField var title: TextView? = itemView.findViewById(R.id.tv_room_title)
        @JvmField var viewerPrefix: TextView? = itemView.findViewById(R.id.tv_viewer_prefix)
        @JvmField var viewerCount: TextView? = itemView.findViewById(R.id.tv_viewer_count)
        @JvmField var actionButton: TextView? = itemView.findViewById(R.id.btn_action)
        @JvmField var statusThumbnail: TextView? = itemView.findViewById(R.id.tv_status_thumbnail)
        @JvmField var bottomTitle: TextView? = itemView.findViewById(R.id.tv_bottom_title)
        @JvmField var dateTime: TextView? = itemView.findViewById(R.id.tv_room_sub)
        @JvmField var endTime: TextView? = itemView.findViewById(R.id.tv_end_time)
        @JvmField var cover: ImageView? = itemView.findViewById(R.id.iv_cover)

        fun bind(item: LiveRoomItem, listener: OnItemClickListener?, actionListener: OnActionClickListener?) {
            bind(item, listener, actionListener, null)
        }

        /**
         * A null Bundle means a full bind; otherwise each key present triggers only its own
         * refresh, and unknown keys are ignored. The keys are those getChangePayload writes, and a
         * change in start time, end time or duration arrives as the single "startTime" key, which
         * recomputes both time lines.
         */
        fun bind(item: LiveRoomItem, listener: OnItemClickListener?, actionListener: OnActionClickListener?, payloads: Bundle?) {
            if (payloads == null) {
                // 全量绑定：第一次绑定或者payloads为null时
                fullBind(item, listener, actionListener)
            } else {
                // 部分更新：根据payloads更新特定内容
                payloads.keySet().forEach { key ->
                    when (key) {
                        "status" -> updateStatus(item)
                        "title" -> title?.text = item.roomTitle
                        "onlineCount" -> viewerCount?.text = formatViewerCount(item.onlineCount)

                        "imageUrl" -> updateImage(item)
                        "startTime", "endTime" -> updateTimeInfo(item)
                    }
                }
            }
        }

        /**
         * Sets every part of the card, including the click handlers, which are replaced on each
         * bind so a recycled row never reports the room it showed before.
         */
        private fun fullBind(
            item: LiveRoomItem,
            listener: OnItemClickListener?,
            actionListener: OnActionClickListener?
        ) {
            title?.text = item.roomTitle

            updateTimeInfo(item)

            if (bottomTitle != null && item.streamerName.length > 0) {
                bottomTitle?.text = item.streamerName
            } else {
                // A recycled row must not keep the previous room's streamer.
                bottomTitle?.text = ""
            }

            // 状态显示
            updateStatus(item)

            // 直播间截图
            updateImage(item)
            
            // 更新按钮状态
            updateActionButton(item)

            actionButton?.setOnClickListener {
                actionListener?.onActionClick(item)
            }

            // 设置整个卡片的点击事件
            itemView.setOnClickListener {
                listener?.onItemClick(item)
            }
        }
        
        /**
         * Chooses label and background per status; the typeface call keeps the current font family
         * and only adds bold, and the white text colour set after the when applies to every
         * status.
         */
        private fun updateActionButton(item: LiveRoomItem) {
            val actionButton = this.actionButton ?: return
            when (item.status) {
                LiveRoomItem.LiveStatus.UPCOMING -> {
                    if (item.isAppointed) {
                        actionButton.text = "已预约"
                        actionButton.setBackgroundResource(R.drawable.button_dark_gray_background)
                    } else {
                        actionButton.text = "预约直播"
                        actionButton.setBackgroundResource(R.drawable.live_action_button_bg)
                    }
                    actionButton.setTypeface(actionButton.typeface, Typeface.BOLD)
                    actionButton.visibility = View.VISIBLE
                }
                
                LiveRoomItem.LiveStatus.LIVE -> {
                    actionButton.text = "点击进入"
                    actionButton.setBackgroundResource(R.drawable.live_action_button_bg)
                    actionButton.setTypeface(actionButton.typeface, Typeface.BOLD)
                    actionButton.visibility = View.VISIBLE
                }
                
                LiveRoomItem.LiveStatus.ENDED -> {
                    actionButton.text = "暂无回放"
                    actionButton.setBackgroundResource(R.drawable.button_dark_gray_background)
                    actionButton.setTypeface(actionButton.typeface, Typeface.BOLD)
                    actionButton.visibility = View.VISIBLE
                }
            }
            actionButton.setTextColor(ContextCompat.getColor(actionButton.context, android.R.color.white))
        }

        /**
         * Loads the cover through Glide at a fixed requested size with corners rounded by 8 dp,
         * e.g. 24 px at density 3. The placeholder shows while loading and also on failure, and
         * results are kept in both the disk and memory caches.
         */
        private fun updateImage(item: LiveRoomItem) {
            val cover = this.cover ?: return
            // Width 384 (24*16) x Height 216 (24*9)
            val width = 384
            val height = 216
            val cornerRadius = (8 * cover.context.resources.displayMetrics.density).toInt()
            
            val requestOptions = RequestOptions()
                .transform(RoundedCorners(cornerRadius))
                .placeholder(R.drawable.image_placeholder_background)
                .error(R.drawable.image_placeholder_background)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .override(width, height)
                .autoClone()
                .skipMemoryCache(false) // Enable memory caching
                .encodeQuality(100)

            // 加载图片
            Glide.with(cover.context)
                .load(item.imageUrl)
                .apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    // Both callbacks return false, so Glide still puts the loaded image or the
                    // error drawable into the view itself; the listener changes nothing.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(cover)
        }

        /**
         * Paints the top-left badge: text and translucent colour come from the status, and a new
         * GradientDrawable is built on each call with only the bottom corners rounded by 8 dp,
         * e.g. 22 px at density 2.75.
         */
        private fun updateStatus(item: LiveRoomItem) {
            // 在左上角缩略图显示状态
            statusThumbnail?.let { thumbnail ->
                val (thumbnailText, bgColor) = when (item.status) {
                    LiveRoomItem.LiveStatus.UPCOMING -> "未开始" to STATUS_UPCOMING_BG
                    LiveRoomItem.LiveStatus.LIVE -> "直播中" to STATUS_LIVE_BG
                    LiveRoomItem.LiveStatus.ENDED -> "已结束" to STATUS_ENDED_BG
                }
                
                // 显示状态标签到缩略图
                thumbnail.visibility = View.VISIBLE
                thumbnail.text = thumbnailText
                
                // 设置文本颜色为白色
                thumbnail.setTextColor(Color.WHITE)
                
                // 使用GradientDrawable设置圆角背景（底部两角圆角）
                val cornerRadius = 8 * thumbnail.resources.displayMetrics.density
                val drawable = GradientDrawable().apply {
                    setColor(bgColor)
                    cornerRadii = floatArrayOf(
                        0f, 0f, // 左上角不圆角
                        0f, 0f, // 右上角不圆角
                        cornerRadius, cornerRadius, // 右下角圆角
                        cornerRadius, cornerRadius  // 左下角圆角
                    )
                }
                thumbnail.background = drawable
            }
        }
        
        /**
         * Groups thousands using the default locale's symbols, e.g. 1234567 becomes 1,234,567
         * where the separator is a comma; a new DecimalFormat is made on each call.
         */
        private fun formatViewerCount(count: Int): String {
            val formatter = DecimalFormat("#,##0") // 千分位分隔
            return formatter.format(count)
        }
        
        /**
         * The start line shows the raw startTime string, or "--" when it is null or empty. A
         * non-blank endTime is shown as given; otherwise the end is computed from startTime plus
         * liveDuration minutes, which gives "--" when that is not possible.
         */
        private fun updateTimeInfo(item: LiveRoomItem) {
            // 更新开始时间显示
            val startTimeText = item.startTime.orEmpty()
            dateTime?.text = "开始时间：${startTimeText.ifEmpty { "--" }}"

            val computedEndTime = item.endTime?.takeIf { it.isNotBlank() } ?: formatEndTime(
                item.startTime,
                item.liveDuration
            )
            endTime?.text = "结束时间：$computedEndTime"
        }
        
        /**
         * Tries each pattern in order and uses the first that parses; a ParseException or any
         * other failure is swallowed and the next pattern is tried. "--" is returned when none
         * fits, when the start is null or empty, or when the duration is zero or negative.
         */
        private fun formatEndTime(startTime: String?, duration: Int): String {
            if (startTime.isNullOrEmpty() || duration <= 0) return "--"

            val formats = arrayOf(
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "yyyy/MM/dd HH:mm:ss",
                "yyyy/MM/dd HH:mm",
                "MM-dd HH:mm"
            )

            for (format in formats) {
                try {
                    val formatter = SimpleDateFormat(format, Locale.getDefault())
                    // The Int duration is multiplied by a Long, so minutes become milliseconds
                    // without Int overflow; 90 minutes adds 5,400,000 ms, turning a start of 20:00
                    // into an end of 21:30. The output has minute precision, so seconds in the
                    // start are dropped.
                    formatter.parse(startTime)?.let { date ->
                        val endDate = date.time + duration * 60_000L
                        // A start without a year gives an end without one, not one in 1970.
                        val endFormat = if (format.startsWith("MM")) "MM-dd HH:mm" else "yyyy-MM-dd HH:mm"
                        return SimpleDateFormat(endFormat, Locale.getDefault()).format(endDate)
                    }
                } catch (_: Exception) {
                }
            }
            return "--"
        }
        
        /**
         * Badge colours are parsed once and shared by all holders.
         */
        companion object {
            // 状态背景颜色 - 浅色带透明度
            private val STATUS_UPCOMING_BG = Color.parseColor("#80999999") // 50%透明的灰色
            private val STATUS_LIVE_BG = Color.parseColor("#CC4A80F0") // 80%不透明的蓝色
            private val STATUS_ENDED_BG = Color.parseColor("#CCD4A574") // 80%不透明的棕黄色
        }
    }
    
    // DiffUtil Callback 用于比较新旧列表
    class LiveRoomItemDiffCallback(
        private val oldList: List<LiveRoomItem>,
        private val newList: List<LiveRoomItem>
    ) : DiffUtil.Callback() {
        
        /**
         * Compares two fixed snapshots. DiffUtil calls these methods during calculateDiff on the
         * worker thread, so the lists must not change while it runs, which the copies made in
         * submitList provide.
         */
        override fun getOldListSize(): Int = oldList.size
        
        override fun getNewListSize(): Int = newList.size
        
        /**
         * Rooms are matched by roomId alone; when the ids are equal the row is kept and only its
         * contents are compared.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // 通过 roomId 判断是否是同一个 item
            return oldList[oldItemPosition].roomId == newList[newItemPosition].roomId
        }
        
        /**
         * Eight fields decide whether the row is redrawn; streamerName is not among them, so a
         * change to it alone produces no notification for that row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // 比较内容，有任何变化则返回false
            return oldItem.status == newItem.status &&
                oldItem.roomTitle == newItem.roomTitle &&
                oldItem.onlineCount == newItem.onlineCount &&
                oldItem.isAppointed == newItem.isAppointed &&
                oldItem.imageUrl == newItem.imageUrl &&
                oldItem.startTime == newItem.startTime &&
                oldItem.endTime == newItem.endTime &&
                oldItem.liveDuration == newItem.liveDuration // 比较liveDuration字段
        }
        
        /**
         * DiffUtil calls this only for rows whose ids match but whose contents differ. Each
         * changed field adds a key; isAppointed has no key, so when it is the only change the
         * bundle stays empty and null is returned, which asks for a full rebind.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            val bundle = Bundle()
            
            // 如果状态发生变化
            if (oldItem.status != newItem.status) {
                bundle.putString("status", newItem.status.name)
            }
            
            // 如果标题发生变化
            if (oldItem.roomTitle != newItem.roomTitle) {
                bundle.putString("title", newItem.roomTitle)
            }
            
            // 如果在线人数发生变化
            if (oldItem.onlineCount != newItem.onlineCount) {
                bundle.putInt("onlineCount", newItem.onlineCount)
            }
            
            // 如果图片发生变化
            if (oldItem.imageUrl != newItem.imageUrl) {
                bundle.putString("imageUrl", newItem.imageUrl)
            }

            // 如果时间发生变化
            if (oldItem.startTime != newItem.startTime ||
                oldItem.endTime != newItem.endTime ||
                oldItem.liveDuration != newItem.liveDuration
            ) {
                // Any of the three time fields puts the "startTime" key, which bind maps to
                // updateTimeInfo; the stored value itself is not read there.
                bundle.putString("startTime", newItem.startTime)
            }
            
            // 如果bundle有内容，返回它，否则返回null表示需要完全重绑定
            return if (!bundle.isEmpty) bundle else null
        }
    }
}
