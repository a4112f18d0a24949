/*
 * Opens one of three server web pages in the app's web screen and passes the stored login token in
 * the URL query. Each public method supplies only the path. open checks for a login, builds the
 * URL and starts the screen.
 */
package com.talvatec.live.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talvatec.live.R
import com.talvatec.live.activity.home.JDWebviewActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.network.ApiClient
import com.talvatec.live.util.ToastUtil

/**
 * 打开服务端的 H5 页面（签到、积分、个人信息），页面按登录 token 识别用户。
 */
object H5PageNavigator {

    fun openCheckIn(context: Context) = open(context, "h5/checkin")

    fun openPoints(context: Context) = open(context, "h5/points")

    fun openUserInfo(context: Context) = open(context, "h5/userinfo")

    private fun open(context: Context, path: String) {
        val token = AppCacheManager.getInstance(context).getToken()
        // Without a token the user is told to sign in, and no screen opens.
        if (token.isEmpty()) {
            ToastUtil.info(context, context.getString(R.string.h5_login_required))
            return
        }
        // baseUrl and path are joined directly, so baseUrl must end with a slash. Uri.encode
        // escapes characters such as + or / in the token so they survive in the query.
        val url = ApiClient.baseUrl + path + "?token=" + Uri.encode(token)
        context.startActivity(
            Intent(context, JDWebviewActivity::class.java)
                .putExtra(JDWebviewActivity.EXTRA_LOAD_URL, url)
                .putExtra(JDWebviewActivity.EXTRA_SKIP_FETCH, true)
        )
    }
}
