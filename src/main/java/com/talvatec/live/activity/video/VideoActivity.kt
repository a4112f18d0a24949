/*
 * Plays the video passed in the extras from start(), using a VideoView created at runtime inside
 * the fullscreen container. When playback completes it reports the watch to the server with the
 * "videoID" extra, and shows a toast on code 0. Without any URL it shows a toast and plays
 * nothing.
 */
package com.talvatec.live.activity.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.viewbinding.ViewBinding
import com.talvatec.live.R
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.network.ApiClient
import com.talvatec.live.network.ApiJsonModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 视频播放：播放 "video_url"（为空时用 "video_url2"），播放完成后向服务端上报观看。
 */
class VideoActivity : BaseActivity<ViewBinding>() {

    override fun getLayoutRes() = R.layout.activity_video

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        // start() does not set "sub", so orEmpty shows empty text when the extra is missing.
        findViewById<TextView>(R.id.tv_sub).text = intent.getStringExtra("sub").orEmpty()
    }

    override fun initData() {
        // A blank "video_url" falls through to "video_url2"; for example "" uses video_url2, and
        // if both are blank the check below stops playback.
        val url = intent.getStringExtra("video_url")?.takeIf { it.isNotBlank() } ?: intent.getStringExtra("video_url2")
        if (url.isNullOrBlank()) {
            Toast.makeText(this, "视频地址为空", Toast.LENGTH_SHORT).show()
            return
        }
        val videoView = VideoView(this)
        findViewById<FrameLayout>(R.id.fullscreen_video_container).addView(videoView)
        videoView.setMediaController(MediaController(this))
        // The report is sent each time playback completes on this screen.
        videoView.setOnCompletionListener { reportWatched() }
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    private fun reportWatched() {
        // Without a video id nothing is reported.
        val videoId = intent.getStringExtra("videoID") ?: return
        val token = "Bearer " + AppCacheManager.getInstance(this).getToken()
        ApiClient.getApiService().watchVideo(token, videoId, "").enqueue(object : Callback<ApiJsonModel> {
            override fun onResponse(call: Call<ApiJsonModel>, response: Response<ApiJsonModel>) {
                if (response.body()?.code == 0) {
                    Toast.makeText(this@VideoActivity, "观看完成，可领取红包", Toast.LENGTH_SHORT).show()
                }
            }

            // Report failures are ignored; the user simply gets no toast.
            override fun onFailure(call: Call<ApiJsonModel>, t: Throwable) {}
        })
    }

    companion object {
        fun start(context: Context, item: TodayVideo) {
            context.startActivity(
                Intent(context, VideoActivity::class.java)
                    .putExtra("videoID", item.id)
                    .putExtra("video_url", item.videoUrl)
                    .putExtra("video_url2", item.videoUrl2)
                    .putExtra("title", item.title)
            )
        }
    }
}
