/*
 * Shows video categories as a one-text list: each row displays the pair's value, and a tap passes
 * the whole pair, key included, to an optional listener. Each submitList replaces all items and
 * redraws every row.
 */
package com.talvatec.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talvatec.live.R
import com.talvatec.live.model.StringStringKeyValuePair

class VideoCategoryAdapter(private val listener: OnItemClickListener?) :
    RecyclerView.Adapter<VideoCategoryAdapter.CategoryViewHolder>() {

    private val items = mutableListOf<StringStringKeyValuePair>()

    fun submitList(list: List<StringStringKeyValuePair>?) {
        items.clear()
        // A null list leaves the adapter empty.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun getItemCount(): Int = items.size

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Non-null: the layout must contain this id, or creating the holder fails.
         */
        private val categoryName: TextView = itemView.findViewById(R.id.category_name)

        fun bind(item: StringStringKeyValuePair, listener: OnItemClickListener?) {
            categoryName.text = item.value
            // With a null listener the tap is ignored.
            itemView.setOnClickListener { listener?.onItemClick(item) }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: StringStringKeyValuePair)
    }
}
