/*
 * Binds a header holding the shared search bar plus optional scan and phone buttons, whose
 * visibility and clicks are reset from bind's arguments on every call. The phone button runs the
 * constructor's customer-service callback, while the scan button runs the callback passed to bind.
 */
package com.talvatec.live.widgets

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.talvatec.live.R

class CommonSearchHeaderBinder(
    private val headerRoot: View,
    private val fragment: Fragment,
    private val onCustomerServiceClick: () -> Unit
) {
    private val searchBarRoot: View = headerRoot.findViewById(R.id.common_search_bar)
    val searchBarBinder: CommonSearchBarBinder = CommonSearchBarBinder(searchBarRoot, fragment)

    fun bind(
        showPhone: Boolean = true,
        showScan: Boolean = false,
        onScanClick: (() -> Unit)? = null
    ) {
        searchBarBinder.bind()
        // 扫码/电话按钮按参数控制显示与点击
        val ivScan = headerRoot.findViewById<ImageView>(R.id.iv_scan)
        ivScan.visibility = if (showScan) View.VISIBLE else View.GONE
        // A shown scan button with no callback gets its listener cleared, so taps do nothing; each
        // bind call also drops any earlier listener.
        if (showScan && onScanClick != null) {
            ivScan.setOnClickListener { onScanClick() }
        } else {
            ivScan.setOnClickListener(null)
        }

        val ivPhone = headerRoot.findViewById<ImageView>(R.id.iv_phone)
        ivPhone.visibility = if (showPhone) View.VISIBLE else View.GONE
        if (showPhone) {
            ivPhone.setOnClickListener { onCustomerServiceClick() }
        } else {
            ivPhone.setOnClickListener(null)
        }
    }
}
