/*
 * Opens the signed-in user's customer-service page in the app's HTML screen with a fixed title.
 * Both open overloads build the same Intent through intentFor: the fragment form starts it
 * directly, and the activity form hands it to the caller's launcher.
 */
package com.talvatec.live.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.talvatec.live.activity.home.HtmlContentActivity
import com.talvatec.live.cache.AppCacheManager

/**
 * 智能客服：在应用内网页中打开用户的客服地址。
 */
object AiCustomerServiceHelper {

    fun open(fragment: Fragment) {
        fragment.startActivity(intentFor(fragment.requireContext()))
    }

    /** The Intent goes to the caller's launcher, so the caller learns when the page closes. */
    fun open(activity: Activity, launcher: (Intent) -> Unit) {
        launcher(intentFor(activity))
    }

    /**
     * The URL is the cached user's serviceUrl, read each time the page opens.
     */
    private fun intentFor(context: Context): Intent =
        Intent(context, HtmlContentActivity::class.java)
            .putExtra("title", "智能客服")
            .putExtra("url", AppCacheManager.getInstance(context).getUser().serviceUrl)
}
