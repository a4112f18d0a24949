/*
 * Wires a search bar so its image button, its action text and the keyboard's search key all run
 * one search routine, which opens SearchActivity with the trimmed keyword as an extra. A search is
 * refused with a message when the cached user's shopID is 0 or the keyword is blank. bind must run
 * before any of the three triggers respond, and performSearch can also be called directly.
 */
package com.talvatec.live.widgets

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talvatec.live.R
import com.talvatec.live.activity.home.SearchActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.util.ToastUtil

class CommonSearchBarBinder(
    private val searchBarRoot: View,
    private val fragment: Fragment
) {
    /**
     * Lazy, so requireContext and the cache lookup run only at the first search rather than when
     * the binder is built.
     */
    private val cache: AppCacheManager by lazy { AppCacheManager.getInstance(fragment.requireContext()) }

    val etSearch: EditText = searchBarRoot.findViewById(R.id.et_search)

    fun bind() {
        searchBarRoot.findViewById<ImageView>(R.id.btn_search).setOnClickListener {
            performSearch()
        }
        searchBarRoot.findViewById<TextView>(R.id.tv_search_action).setOnClickListener {
            performSearch()
        }
        // Only the IME search action is consumed by returning true; any other action returns false
        // so the default editor handling still runs.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                true
            } else {
                false
            }
        }
    }

    fun performSearch() {
        if (cache.getUser().shopID == 0) {
            ToastUtil.info(fragment.requireContext(), fragment.getString(R.string.not_binding_market_info))
            return
        }

        // For example "  shoes " becomes "shoes"; input of only spaces trims to empty and is
        // rejected below.
        val keyword = etSearch.text.toString().trim()
        if (keyword.isEmpty()) {
            Toast.makeText(fragment.requireContext(), "请输入搜索关键词", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(fragment.requireContext(), SearchActivity::class.java).apply {
            putExtra("search_keyword", keyword)
        }
        fragment.startActivity(intent)
    }
}
