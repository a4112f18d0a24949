/*
 * Shows the counselor's mobile number from the cached user and opens the dialer with it filled in,
 * or shows a toast when no number is set.
 */
package com.talvatec.live.activity.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.util.ToastUtil

/**
 * 专属辅导员：显示辅导员电话，点击拨号。
 */
class DedicatedCounselorActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_dedicated_counselor

    override fun initView() {
        // Dashes are removed for both display and dialing; for example "123-456" becomes "123456".
        val phone = AppCacheManager.getInstance(this).getUser().instructorMobile.replace("-", "")
        findViewById<TextView>(R.id.tv_counselor_phone).text = phone.ifEmpty { "--" }
        findViewById<View>(R.id.btn_contact_counselor).setOnClickListener {
            if (phone.isEmpty()) {
                ToastUtil.info(this, "暂无辅导员联系电话")
            } else {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
    }

    override fun initData() {}
}
