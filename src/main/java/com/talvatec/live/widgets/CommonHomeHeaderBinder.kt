package com.talvatec.live.widgets

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.talvatec.live.R

/**
 * 首页默认 Header 绑定器。
 *
 * 传参：
 * - headerRoot: header 的根 view，内部控件均从这里查找
 * - fragment: 交给搜索栏用于获取 Context/开启页面
 */
class CommonHomeHeaderBinder(
    private val headerRoot: View,
    private val fragment: Fragment
) {
    // 搜索栏根 view 及其绑定器
    val searchBarRoot: View = headerRoot.findViewById(R.id.common_search_bar)
    /**
     * Construction only looks up views; no listener is attached until bindSearch runs.
     */
    val searchBarBinder: CommonSearchBarBinder = CommonSearchBarBinder(searchBarRoot, fragment)

    // 默认 header 相关控件（通过 headerRoot 查找）
    val mailView: ImageView = headerRoot.findViewById(R.id.iv_home_mail)
    val scanView: ImageView = headerRoot.findViewById(R.id.iv_scan)
    val checkinView: View = headerRoot.findViewById(R.id.ll_checkin)

    /**
     * Each call replaces the search listeners rather than adding more.
     */
    fun bindSearch() {
        searchBarBinder.bind()
    }
}
