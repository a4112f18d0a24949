/*
 * Runs a viewer's screen for one live room. After checking the cached user and the room id, it
 * logs in to the Tencent TUI/IM services if needed, pushes the user's profile to TUIRoomEngine,
 * builds the player container and stacks an inflated overlay of buttons on top of it. Overlay
 * buttons open dialogs for sharing, complaints, check-in, red packets, questionnaires, task
 * rewards and appointments, and IM listeners for the room's group feed status messages into a
 * reused IMStatusDialog. A LiveTaskListener drives task countdowns that show on the overlay and
 * are announced to the group as JSON custom messages, while a one-second main-thread runnable
 * shows how long the viewer has stayed. The first finish() or back press shows a watch-time dialog
 * whose button or cancel performs the real finish, and onDestroy stops the timers and removes the
 * IM listeners and comment observer it added.
 */
package com.talvatec.live.activity.live

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvatec.live.Living.AppointmentDialog
import com.talvatec.live.Living.ComplaintDialog
import com.talvatec.live.Living.CustomerServiceChatDialog
import com.talvatec.live.Living.IMStatusDialog
import com.talvatec.live.Living.LiveTaskListener
import com.talvatec.live.Living.QuestionnaireDetailDialog
import com.talvatec.live.Living.QuestionnaireListDialog
import com.talvatec.live.Living.QuestionnairePromptDialog
import com.talvatec.live.Living.RedPacketDialog
import com.talvatec.live.Living.RedPacketListDialog
import com.talvatec.live.Living.ShareBottomDialog
import com.talvatec.live.Living.StarEffectView
import com.talvatec.live.Living.TaskRewardDialog
import com.talvatec.live.R
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.model.AppResponse
import com.talvatec.live.model.Task
import com.talvatec.live.network.NetworkManager
import com.talvatec.live.util.AiCustomerServiceHelper
import com.talvatec.live.util.ToastUtil
import com.talvatec.live.utils.CheckInDialog
import com.talvatec.live.utils.UserSigManager
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.trtc.uikit.livekit.component.barrage.BarrageStreamView
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Locale
import java.util.Random
import com.trtc.uikit.livekit.R as LiveKitR
import gg.b_2 as LiveBarrageComponent
import hg.a_2 as InteractionComment
import jg.b_2 as BarrageItemRenderer
import jg.f_2 as BarrageListAdapter
import ti.a_2 as AudienceContainerView
import ti.b_2.a_2 as AudienceContainerListener
import vj.d_2 as PictureInPictureHelper

/**
 * Entry is through startActivity with a room id and a screen mode. The room id is required, and in
 * a later call many handlers may assert it with !! because they are only wired after onCreate has
 * accepted it.
 */
class AudienceActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "AudienceActivity"
        /**
         * Kept in the companion, so one value is shared by every instance. Each onCreate
         * overwrites it from the "screen" extra (default 0), and a value of 1 makes
         * initializeAudienceView switch to the split tab layout once the window is built.
         */
        @JvmField var screen = 0
        @JvmField var haveRed = false
        @JvmStatic
        fun startActivity(context: Context, roomId: String, screen: Int) {
            val intent = Intent(context, AudienceActivity::class.java)
            intent.putExtra("roomId", roomId)
            intent.putExtra("screen", screen)
            context.startActivity(intent)
        }
    }

    /**
     * Set once in onCreate. Every method reached from initializeAudienceView may use roomId!!
     * because that method only runs after onCreate has returned early for a null or empty id.
     */
    var roomId: String? = null
    private var userId: String = ""
    private var audienceContainerView: AudienceContainerView? = null
    @JvmField var mCheckInDialog: CheckInDialog? = null
    @JvmField var isCheckInDialogShowing = false
    private var btnFloating: Button? = null
    private var btnCustomGift: Button? = null
    var btnCheckIn: ImageView? = null
    /**
     * Assigned first thing in onCreate; everything else in the class reads the cached user, config
     * and ids through it.
     */
    lateinit var cache: AppCacheManager
    private var overlayView: View? = null
    private var listener: AudienceContainerListener? = null
    private var imSimpleMsgListener: V2TIMSimpleMsgListener? = null
    private var imGroupListener: V2TIMGroupListener? = null
    private var imSdkListener: V2TIMSDKListener? = null
    private var imStatusDialog: IMStatusDialog? = null
    private var clickCount = 0
    /**
     * Check-in state used by showCheckInDialog: the id and the minutes are passed to each new
     * CheckInDialog, and nothing opens while hasActiveCheckInFromServer is false.
     * endCheckInActivity resets all three.
     */
    var currentCheckInId = 0
    var currentCheckInMinutes = 0
    @JvmField var hasActiveCheckInFromServer = false
    /**
     * Replaced wholesale by updateTaskList; checkAndStartTaskCountdown is the only reader.
     */
    private val mTaskList = mutableListOf<Task>()
    private var mRedPacketDialog: RedPacketDialog? = null
    private var mComplaintDialog: ComplaintDialog? = null
    private var mQuestionnaireListDialog: QuestionnaireListDialog? = null
    private var mQuestionnaireDetailDialog: QuestionnaireDetailDialog? = null
    private var mQuestionnairePromptDialog: QuestionnairePromptDialog? = null
    private var mAppointmentDialog: AppointmentDialog? = null
    private var mRedPacketListDialog: RedPacketListDialog? = null
    private var mTaskRewardDialog: TaskRewardDialog? = null
    /**
     * At most one local timer exists: startCountdown cancels the previous one before replacing it,
     * and onCountdownTick only writes the label while this is non-null.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private var mBtnLaunchCheckIn: TextView? = null
    private var rootContentContainer: FrameLayout? = null
    private var mIsFinishingByDialog = false
    /**
     * Gate read by finish(): while false, the next finish() shows the watch-time dialog instead of
     * closing the screen.
     */
    private var mHasShownDurationDialog = false
    /**
     * Stays 0 until startLiveWatchTimer runs; the exit dialog then reports 00:00:00.
     */
    private var mLiveEnterTimestampMs: Long = 0L
    private var mTvLiveDuration: TextView? = null
    /**
     * Bound to the main looper, so the repeating duration runnable can write to mTvLiveDuration
     * directly.
     */
    private val mLiveTimerHandler = Handler(Looper.getMainLooper())
    private var mLiveTimerRunnable: Runnable? = null
    private var mIsLandscapeMode = false
    private var isOverlayVisible = true

    @JvmField var mLiveTaskListener: LiveTaskListener? = null

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity is started. When the customer-service screen returns, whatever its result, the
     * profile is pushed again with errors suppressed.
     */
    private val customerServiceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            syncLiveUserProfile(force = false)
        }

    /**
     * mInteractionCommentsList is the list handed to the comment adapter's constructor; the
     * observer clears and refills this same instance and then notifies the adapter.
     * mCurrentTabIndex is applied again by switchLandscapeMode after it rebuilds the tab area.
     */
    private var mInteractionCommentsList: ArrayList<InteractionComment>? = null
    private var mInteractionCommentsAdapter: RecyclerView.Adapter<*>? = null
    private var mInteractionCommentsObserver: Observer<List<InteractionComment>>? = null
    private var mCurrentTabIndex = 0
    private var mCustomerServiceChatDialog: CustomerServiceChatDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cache = AppCacheManager.getInstance(this)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // With recording disallowed in the API config, FLAG_SECURE makes the system block
        // screenshots and screen recording of this window.
        if (!cache.apiConfig.allowScreenRecording) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        roomId = intent.getStringExtra("roomId")
        // Written into the shared companion field, so it also changes what later reads of
        // AudienceActivity.screen see.
        screen = intent.getIntExtra("screen", 0)
        // A user id that was never stored reads as the cache's -999 sentinel.
        userId = cache.userID?.takeIf { it > 0 }?.toString() ?: ""
        // A missing room id or user stops here after a toast: no content view is set, no login is
        // tried and no listener or timer exists. onDestroy copes with that because it null-checks
        // each of them.
        if (roomId.isNullOrEmpty() || userId.isEmpty()) {
            ToastUtil.info(
                this,
                "请先登录APP，或退出后重新登录APP"
            )
            return
        }
        // Login runs last; the view is built either at once or from the login callback.
        ensureTUILogin()
    }

    /**
     * Runs only after TUI login. The steps are ordered because each later one finds views that an
     * earlier one added: the container must be the content view before the overlay is stacked on
     * it, and the overlay must exist before its buttons, the duration label and the countdown
     * label can be found.
     */
    private fun initializeAudienceView() {
        audienceContainerView = AudienceContainerView(this)
        audienceContainerView!!.p(this, roomId!!)
        listener = object : AudienceContainerListener {
            // Ending the live goes through the overridden finish(), so the viewer first sees the
            // watch-time dialog.
            override fun onLiveEnded(roomId: String, ownerName: String, ownerAvatarUrl: String) {
                finish()
            }

            override fun onPictureInPictureClick() {
                // A finishing or destroyed activity can't enter picture-in-picture, so the click
                // stops here with a toast.
                if (isFinishing || isDestroyed) {
                    Toast.makeText(
                        this@AudienceActivity,
                        "Activity状态不正确，无法进入画中画",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val currentState = lifecycle.currentState
                Log.d(
                    TAG,
                    "onPictureInPictureClick: Activity state=$currentState"
                )
                // The container's m is called with true before the attempt and with false again if
                // entry fails; onPictureInPictureModeChanged later passes the real mode to the
                // same method.
                audienceContainerView?.m(true)
                val result = PictureInPictureHelper.i(applicationContext).j(
                    this@AudienceActivity
                )
                Log.d(
                    TAG,
                    "onPictureInPictureClick: enterPictureInPictureMode result=$result"
                )
                if (result) {
                    Toast.makeText(
                        this@AudienceActivity,
                        "已进入画中画模式",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    audienceContainerView?.m(false)
                    Toast.makeText(
                        this@AudienceActivity,
                        "画中画模式进入失败，请检查权限设置",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        audienceContainerView!!.f(listener!!)
        audienceContainerView!!.l(true)
        audienceContainerView!!.h(true)
        setContentView(audienceContainerView)

        // Posted, so the split layout runs after this method has also added the overlay, tabs and
        // listeners that switchLandscapeMode uses. Any screen value other than 1 keeps the
        // full-screen video.
        findViewById<FrameLayout>(android.R.id.content).post {
            if (screen == 1) switchLandscapeMode()
        }

        addOverlayFromLayout()
        initOverlayControls()
        startLiveWatchTimer()
        initIMListeners()
        initLiveTaskListener()
    }

    /**
     * Returns true when already logged in as this user; the profile is synced and the view built
     * at once then. Returns false when an asynchronous login was started; its success callback
     * builds the view on the UI thread.
     */
    private fun ensureTUILogin(): Boolean {
        val uid = cache.user.id.toString()
        // A session for a different user id counts as not logged in, so the code logs in again as
        // the cached user.
        if (TUILogin.isUserLogined() && TUILogin.getUserId() == uid) {
            syncLiveUserProfile()
            initializeAudienceView()
            return true
        }
        UserSigManager.getInstance(this).getUserSig(0, object : UserSigManager.UserSigCallback {
            override fun onSuccess(userSig: String?) {
                // A null or empty signature ends the attempt silently, with no toast and no retry.
                if (userSig.isNullOrEmpty()) return
                val userID = cache.userID
                if (userID == null) {
                    runOnUiThread {
                        Toast.makeText(
                            this@AudienceActivity,
                            "用户未登录",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return
                }
                // Both login outcomes are passed through runOnUiThread before they touch views or
                // build the screen.
                TUILogin.login(
                    this@AudienceActivity,
                    cache.apiConfig.liveSDKAppID,
                    userID.toString(),
                    userSig,
                    object : TUICallback() {
                        override fun onError(code: Int, desc: String?) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@AudienceActivity,
                                    "登录失败($code): $desc",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onSuccess() {
                            runOnUiThread {
                                // With force = false, a failure to set the profile here stays
                                // silent.
                                syncLiveUserProfile(force = false)
                                initializeAudienceView()
                            }
                        }
                    }
                )
            }

            override fun onError(error: String) {
                Log.e(TAG, "获取UserSig失败: $error")
                runOnUiThread {
                    Toast.makeText(
                        this@AudienceActivity,
                        error,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
        return false
    }

    /**
     * Pushes the cached user's id, display name and avatar as the room engine's self info. Only
     * force = true shows a toast on failure, and of the callers in this class only the
     * already-logged-in path in ensureTUILogin uses the default true. Example: user 1024 with an
     * empty nickname is shown as 1024.
     */
    private fun syncLiveUserProfile(force: Boolean = true) {
        val currentUser = cache.user
        val uid = currentUser.id.toString()
        fun buildUserInfo(): TUIRoomDefine.LoginUserInfo {
            val info = TUIRoomDefine.LoginUserInfo()
            info.userId = uid
            info.userName = if (currentUser.nickname.isEmpty()) uid else currentUser.nickname
            info.avatarUrl = currentUser.avatar
            return info
        }
        val info = buildUserInfo()
        TUIRoomEngine.sharedInstance()
        TUIRoomEngine.setSelfInfo(
            info,
            object : TUIRoomDefine.ActionCallback {
                override fun onSuccess() {}

                override fun onError(error: TUICommonDefine.Error?, message: String?) {
                    if (force) {
                        runOnUiThread {
                            Toast.makeText(
                                this@AudienceActivity,
                                message ?: "",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        )
    }

    /**
     * Registers three IM listeners for the room. Each one stored by an earlier call is removed
     * first, so repeated calls never stack duplicates. Returns true only when all three add calls
     * returned without throwing; initializeAudienceView ignores the result.
     */
    private fun initIMListeners(): Boolean {
        val targetGroupId = roomId!!
        imSimpleMsgListener?.let {
            V2TIMManager.getInstance().removeSimpleMsgListener(it)
        }
        imSimpleMsgListener = object : V2TIMSimpleMsgListener() {
            override fun onRecvGroupCustomMessage(
                msgID: String?,
                groupID: String?,
                sender: V2TIMGroupMemberInfo?,
                customData: ByteArray
            ) {
                // Custom payloads are decoded as UTF-8 and compared with the exact text that
                // sendMockCustomMessage sends. Other payloads, such as the countdown JSON from
                // sendCountdownStartMessage, are only logged. Unlike the group listener below,
                // this one does not check groupID.
                val data = String(customData, StandardCharsets.UTF_8)
                Log.d(TAG, "收到群组自定义消息: msgID=$msgID, groupID=$groupID, sender=${sender?.userID}, data=$data")
                runOnUiThread {
                    if (data == "红包来了") {
                        showEvent("主播发红包了")
                        Toast.makeText(
                            this@AudienceActivity,
                            "主播发红包了",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            override fun onRecvGroupTextMessage(
                msgID: String?,
                groupID: String?,
                sender: V2TIMGroupMemberInfo?,
                text: String?
            ) {
                Log.d(TAG, "收到群组文本消息: groupID=$groupID, sender=${sender?.userID}, text=$text")
            }
        }
        var registered = false
        try {
            V2TIMManager.getInstance().addSimpleMsgListener(imSimpleMsgListener)
            registered = true
        } catch (e: Exception) {
            Log.e(
                TAG,
                "注册IM消息监听失败",
                e
            )
        }
        imGroupListener?.let {
            V2TIMManager.getInstance().removeGroupListener(it)
        }
        imGroupListener = object : V2TIMGroupListener() {
            override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
                // Membership events for other groups are ignored. targetGroupId is captured once,
                // so the listener keeps following the room that was current when it was
                // registered.
                if (groupID == targetGroupId && member != null) {
                    showEvent("成员离开群聊: ${member.userID}")
                }
            }

            override fun onMemberEnter(
                groupID: String?,
                memberList: MutableList<V2TIMGroupMemberInfo>?
            ) {
                if (groupID == targetGroupId && !memberList.isNullOrEmpty()) {
                    // A member without a user id shows as "-"; members a and b arriving together
                    // produce one event listing a,b.
                    val names = memberList.map { it.userID ?: "-" }
                    showEvent("成员入群 ${names.joinToString(",")}")
                }
            }
        }
        try {
            V2TIMManager.getInstance().addGroupListener(imGroupListener)
        } catch (e: Exception) {
            showEvent("IM群监听注册失败: ${e.message}")
            registered = false
        }
        imSdkListener?.let {
            V2TIMManager.getInstance().removeIMSDKListener(it)
        }
        imSdkListener = object : V2TIMSDKListener() {
            // finish() here goes through the override, so a viewer who was kicked offline still
            // gets the watch-time dialog before the screen closes.
            override fun onKickedOffline() {
                runOnUiThread {
                    showEvent("被踢下线")
                    Toast.makeText(this@AudienceActivity, "账号在其他设备登录，已下线", Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            // Only informs the viewer; the screen stays open and no new login is attempted.
            override fun onUserSigExpired() {
                runOnUiThread {
                    showEvent("UserSig 过期")
                    Toast.makeText(this@AudienceActivity, "IM 登录已过期，请重新登录", Toast.LENGTH_LONG).show()
                }
            }
        }
        var result = false
        try {
            V2TIMManager.getInstance().addIMSDKListener(imSdkListener)
            result = registered
        } catch (e: Exception) {
            showEvent("IM SDK监听注册失败: ${e.message}")
        }
        return result
    }

    /**
     * The layout is inflated against android.R.id.content only to get its layout-params type, then
     * added with MATCH_PARENT so it covers the whole container. bringToFront keeps it above the
     * container view added by setContentView.
     */
    private fun addOverlayFromLayout() {
        rootContentContainer = findViewById(android.R.id.content)
        overlayView = LayoutInflater.from(this).inflate(
            R.layout.activity_audience,
            rootContentContainer,
            false
        )
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        rootContentContainer!!.addView(overlayView, lp)
        overlayView!!.bringToFront()
    }

    /**
     * findViewById here searches the whole window, so it reaches both the overlay's buttons and
     * views inside the container. A button missing from the layout simply gets no listener.
     */
    private fun initOverlayControls() {
        val shareBtn = findViewById<View>(R.id.btn_share)
        shareBtn?.setOnClickListener { showShareDialog() }

        findViewById<View>(R.id.btn_customer_service)?.apply {
            // Shown only when the cached user has a non-empty serviceUrl. The helper hands back an
            // intent, which is launched through customerServiceLauncher so that returning triggers
            // a profile sync.
            visibility = if (cache.user.serviceUrl.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { AiCustomerServiceHelper.open(this@AudienceActivity) { intent -> customerServiceLauncher.launch(intent) } }
        }

        findViewById<View>(R.id.btn_complaint)?.setOnClickListener {
            showComplaintDialog()
        }

        btnCheckIn = findViewById<ImageView>(R.id.btn_check_in)
        btnCheckIn?.apply {
            setOnClickListener { showCheckInDialog() }
            // Starts hidden. In this class it reappears only through the check-in dialog's dismiss
            // listener, and only while a server check-in is still active.
            visibility = View.GONE
        }
        findViewById<View>(R.id.btn_red_packet)?.setOnClickListener {
            showRedPacketListDialog()
        }

        findViewById<View>(R.id.btn_questionnaire)?.setOnClickListener {
            showQuestionnaireListDialog()
        }
        findViewById<View>(R.id.btn_task_reward)?.setOnClickListener {
            showTaskRewardDialog()
        }
        findViewById<View>(R.id.iv_dashboard)?.setOnClickListener {
            showAppointmentDialog()
        }
        // Hooks up the tab clicks now; switchLandscapeMode calls initTabs again after moving the
        // tab bar.
        initTabs()
    }

    /**
     * The tab ids come from the live kit's resources, so they are looked up in the container
     * rather than the overlay. Indexes 0, 1 and 2 match the branches of switchTab.
     */
    private fun initTabs() {
        val container = audienceContainerView ?: return
        val tabInteraction = container.findViewById<View>(
            LiveKitR.id.tab_interaction
        )
        val tabLeaderboard = container.findViewById<View>(
            LiveKitR.id.tab_leaderboard
        )
        val tabIntroduction = container.findViewById<View>(
            LiveKitR.id.tab_introduction
        )
        Log.d(
            TAG,
            "initTabs: tabInteraction=$tabInteraction, tabLeaderboard=$tabLeaderboard, tabIntroduction=$tabIntroduction"
        )

        tabInteraction?.setOnClickListener { switchTab(0) }
        tabLeaderboard?.setOnClickListener { switchTab(1) }
        tabIntroduction?.setOnClickListener { switchTab(2) }
    }

    /**
     * Resets all three tabs and panels, then highlights one. Any index outside 0..2 still updates
     * mCurrentTabIndex but leaves every tab grey and every panel hidden.
     */
    private fun switchTab(tabIndex: Int) {
        val container = audienceContainerView
        if (container == null) {
            Log.w(
                TAG,
                "switchTab: audienceContainerView is null, tabIndex=$tabIndex"
            )
            return
        }
        Log.d(TAG, "switchTab: tabIndex=$tabIndex")
        mCurrentTabIndex = tabIndex

        val tabInteraction = container.findViewById<TextView>(
            LiveKitR.id.tab_interaction
        )
        val tabInteractionIndicator = container.findViewById<View>(
            LiveKitR.id.tab_interaction_indicator
        )
        val tabLeaderboard = container.findViewById<TextView>(
            LiveKitR.id.tab_leaderboard
        )
        val tabLeaderboardIndicator = container.findViewById<View>(
            LiveKitR.id.tab_leaderboard_indicator
        )
        val tabIntroduction = container.findViewById<TextView>(
            LiveKitR.id.tab_introduction
        )
        val tabIntroductionIndicator = container.findViewById<View>(
            LiveKitR.id.tab_introduction_indicator
        )

        val rvInteractionComments = container.findViewById<View>(
            LiveKitR.id.rv_interaction_comments
        )
        val llLeaderboardContainer = container.findViewById<View>(
            LiveKitR.id.ll_leaderboard_container
        )
        val svIntroduction = container.findViewById<View>(
            LiveKitR.id.sv_introduction
        )
        Log.d(
            TAG,
            "switchTab: rvInteractionComments=$rvInteractionComments, llLeaderboardContainer=$llLeaderboardContainer, svIntroduction=$svIntroduction"
        )

        // The inactive text colour -0x666667 is ARGB 0xFF999999; the selected tab below gets
        // -0xcccccd, which is 0xFF333333.
        tabInteraction?.setTextColor(-0x666667)
        tabInteractionIndicator?.visibility = View.GONE
        tabLeaderboard?.setTextColor(-0x666667)
        tabLeaderboardIndicator?.visibility = View.GONE
        tabIntroduction?.setTextColor(-0x666667)
        tabIntroductionIndicator?.visibility = View.GONE

        rvInteractionComments?.visibility = View.GONE
        llLeaderboardContainer?.visibility = View.GONE
        svIntroduction?.visibility = View.GONE

        when (tabIndex) {
            0 -> {
                tabInteraction?.setTextColor(-0xcccccd)
                tabInteractionIndicator?.visibility = View.VISIBLE
                rvInteractionComments?.let {
                    it.visibility = View.VISIBLE
                    // Recolouring is posted so it runs after the list has become visible and its
                    // rows are laid out.
                    rvInteractionComments.post {
                        setCommentTextColorToBlack()
                    }
                }
            }
            1 -> {
                tabLeaderboard?.setTextColor(-0xcccccd)
                tabLeaderboardIndicator?.visibility = View.VISIBLE
                llLeaderboardContainer?.let {
                    it.visibility = View.VISIBLE
                    // initLeaderboard and initIntroduction only fill what is still empty, so
                    // switching to these tabs again and again neither replaces the adapter nor
                    // overwrites text.
                    initLeaderboard()
                }
            }
            2 -> {
                tabIntroduction?.setTextColor(-0xcccccd)
                tabIntroductionIndicator?.visibility = View.VISIBLE
                svIntroduction?.let {
                    it.visibility = View.VISIBLE
                    initIntroduction()
                }
            }
        }

        val contentContainer = container.findViewById<View>(
            LiveKitR.id.fl_tab_content_container
        )
        contentContainer?.let {
            val visibility = if (it.visibility == View.VISIBLE) "VISIBLE" else "NOT VISIBLE"
            Log.d(
                TAG,
                "switchTab: fl_tab_content_container visibility=$visibility"
            )
        }
    }

    /**
     * Mirrors the barrage's comments into the interaction tab's list. It waits for the barrage
     * component's model for this room, the barrage's rv_msg list and that list's adapter, retrying
     * every 500 ms while any of them is missing. It stops without a retry if rv_msg is not a
     * RecyclerView or its adapter is not a BarrageListAdapter.
     */
    private fun initInteractionCommentsRecyclerView() {
        val container = audienceContainerView ?: return
        val roomId = this.roomId ?: return
        val rvInteractionComments = container.findViewById<View>(
            LiveKitR.id.rv_interaction_comments
        )
        val barrageStreamView = container.findViewById<View>(
            LiveKitR.id.barrage_stream_view
        )
        if (rvInteractionComments == null || barrageStreamView == null) {
            Log.w(
                TAG,
                "initInteractionCommentsRecyclerView: views not found"
            )
            return
        }
        if (rvInteractionComments !is RecyclerView || barrageStreamView !is BarrageStreamView) {
            Log.w(
                TAG,
                "initInteractionCommentsRecyclerView: views are not the expected types"
            )
            return
        }
        // Returns early when this RecyclerView already holds the adapter, so repeated calls from
        // switchLandscapeMode don't register the observer a second time.
        if (mInteractionCommentsAdapter != null && rvInteractionComments.adapter == mInteractionCommentsAdapter) {
            Log.d(
                TAG,
                "initInteractionCommentsRecyclerView: adapter already set, skipping"
            )
            return
        }
        rvInteractionComments.post {
            try {
                if (rvInteractionComments.layoutManager == null) {
                    rvInteractionComments.layoutManager = LinearLayoutManager(this)
                }
                val component = LiveBarrageComponent.d()
                val model = component.a(roomId)
                if (model == null) {
                    Log.w(
                        TAG,
                        "initInteractionCommentsRecyclerView: LiveBarrageComponent not initialized, postDelayed"
                    )
                    rvInteractionComments.postDelayed({ initInteractionCommentsRecyclerView() }, 500)
                    return@post
                }
                if (mInteractionCommentsList == null) {
                    mInteractionCommentsList = ArrayList()
                }
                val rvMsg = barrageStreamView.findViewById<View>(
                    LiveKitR.id.rv_msg
                )
                if (rvMsg == null) {
                    Log.w(
                        TAG,
                        "initInteractionCommentsRecyclerView: BarrageStreamView rv_msg not found, postDelayed"
                    )
                    rvInteractionComments.postDelayed({ initInteractionCommentsRecyclerView() }, 500)
                    return@post
                }
                if (rvMsg !is RecyclerView) {
                    Log.e(
                        TAG,
                        "initInteractionCommentsRecyclerView: rv_msg is not RecyclerView, type=${rvMsg.javaClass.simpleName}"
                    )
                    return@post
                }
                val rvMsgAdapter = rvMsg.adapter
                if (rvMsgAdapter == null) {
                    Log.w(
                        TAG,
                        "initInteractionCommentsRecyclerView: BarrageStreamView adapter not found, postDelayed"
                    )
                    rvInteractionComments.postDelayed({ initInteractionCommentsRecyclerView() }, 500)
                    return@post
                }
                if (rvMsgAdapter !is BarrageListAdapter) return@post
                // The adapter, renderer and observer are built only once per activity; later
                // passes only apply the bottom padding again, in the else branch.
                if (mInteractionCommentsAdapter == null) {
                    mInteractionCommentsAdapter = BarrageListAdapter(mInteractionCommentsList!!)
                    // Falls back to an empty string when the model gives no value.
                    val selfUserId = model.b.orEmpty()
                    val adapter = mInteractionCommentsAdapter as BarrageListAdapter
                    adapter.e(
                        0,
                        BarrageItemRenderer(this, selfUserId)
                    )
                    adapter.f { _, _ -> 0 }
                    rvInteractionComments.adapter = mInteractionCommentsAdapter
                    // The bottom padding equals the 40 + 25 + 8 dp bottom area that
                    // switchLandscapeMode also subtracts; at density 3 that is 120 + 75 + 24 = 219
                    // px. clipToPadding = false lets rows scroll under that padding instead of
                    // being cut off at its edge.
                    val margins = dip2px(40f) + dip2px(25f) + dip2px(8f)
                    rvInteractionComments.setPadding(
                        rvInteractionComments.paddingLeft,
                        rvInteractionComments.paddingTop,
                        rvInteractionComments.paddingRight,
                        margins
                    )
                    rvInteractionComments.clipToPadding = false
                    Log.d(
                        TAG,
                        "initInteractionCommentsRecyclerView: set bottom padding = $margins"
                    )
                    rvInteractionComments.visibility = View.VISIBLE
                    if (mInteractionCommentsObserver == null) {
                        // Each emission replaces the list contents and notifies the adapter. On
                        // the next frame it scrolls to the newest row and recolours the visible
                        // rows. A null list empties the display.
                        mInteractionCommentsObserver = Observer { commentList ->
                            if (mInteractionCommentsList != null && mInteractionCommentsAdapter != null) {
                                mInteractionCommentsList!!.clear()
                                if (commentList != null) mInteractionCommentsList!!.addAll(commentList)
                                mInteractionCommentsAdapter!!.notifyDataSetChanged()
                                val size = commentList?.size ?: 0
                                Log.d(
                                    TAG,
                                    "initInteractionCommentsRecyclerView: data updated, count=$size"
                                )
                                rvInteractionComments.post {
                                    if (mInteractionCommentsList!!.size > 0) {
                                        rvInteractionComments.scrollToPosition(mInteractionCommentsList!!.size - 1)
                                    }
                                    updateCommentTextColors(rvInteractionComments)
                                }
                            }
                        }
                    }
                    // observeForever has no lifecycle owner, so onDestroy removes this observer by
                    // hand.
                    model.d.observeForever(mInteractionCommentsObserver!!)
                    // The current value is applied at once, so comments that already exist show
                    // without waiting for the next change.
                    val commentList = model.d.value
                    if (commentList != null) {
                        mInteractionCommentsList!!.clear()
                        mInteractionCommentsList!!.addAll(commentList)
                        mInteractionCommentsAdapter!!.notifyDataSetChanged()
                        Log.d(
                            TAG,
                            "initInteractionCommentsRecyclerView: initial data loaded, count=${mInteractionCommentsList!!.size}"
                        )
                        rvInteractionComments.post {
                            rvInteractionComments.visibility = View.VISIBLE
                            if (mInteractionCommentsList!!.size > 0) {
                                rvInteractionComments.scrollToPosition(mInteractionCommentsList!!.size - 1)
                            }
                            updateCommentTextColors(rvInteractionComments)
                        }
                    } else {
                        rvInteractionComments.visibility = View.VISIBLE
                    }
                } else {
                    // The adapter already exists here, so only the padding is set again; the
                    // observer and data are left as they are.
                    val margins = dip2px(40f) + dip2px(25f) + dip2px(8f)
                    rvInteractionComments.setPadding(
                        rvInteractionComments.paddingLeft,
                        rvInteractionComments.paddingTop,
                        rvInteractionComments.paddingRight,
                        margins
                    )
                    rvInteractionComments.clipToPadding = false
                    Log.d(
                        TAG,
                        "initInteractionCommentsRecyclerView: (existing adapter) set bottom padding = $margins"
                    )
                }
            } catch (e: Exception) {
                // Any exception while wiring the list is only printed, and no retry is scheduled
                // for it.
                e.printStackTrace()
            }
        }
    }

    /**
     * Installs a placeholder adapter with exactly one row: a TextView showing the no-data text in
     * 0xFF999999, with 16 px padding. It is installed only when the list has no adapter, so an
     * adapter already present is kept.
     */
    private fun initLeaderboard() {
        val container = audienceContainerView ?: return
        val llLeaderboardContainer = container.findViewById<View>(
            LiveKitR.id.ll_leaderboard_container
        ) ?: return
        val rvLeaderboard = llLeaderboardContainer.findViewById<RecyclerView>(
            LiveKitR.id.rv_leaderboard
        )
        if (rvLeaderboard != null) {
            if (rvLeaderboard.layoutManager == null) {
                rvLeaderboard.layoutManager = LinearLayoutManager(this)
            }
            if (rvLeaderboard.adapter == null) {
                rvLeaderboard.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        val textView = TextView(this@AudienceActivity)
                        textView.setPadding(16, 16, 16, 16)
                        textView.text = "暂无排行榜数据"
                        textView.setTextColor(-0x666667)
                        return object : RecyclerView.ViewHolder(textView) {}
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                    override fun getItemCount(): Int = 1
                }
            }
        }
    }

    /**
     * Writes the placeholder text only when the view is empty, so introduction text already in
     * place is kept.
     */
    private fun initIntroduction() {
        val container = audienceContainerView ?: return
        val svIntroduction = container.findViewById<View>(
            LiveKitR.id.sv_introduction
        ) ?: return
        val tvContent = svIntroduction.findViewById<TextView>(
            LiveKitR.id.tv_introduction_content
        )
        if (tvContent != null && TextUtils.isEmpty(tvContent.text)) {
            tvContent.text = "暂无房间介绍"
            tvContent.setTextColor(-0x666667)
        }
    }

    /**
     * Recolours the first TextView, found depth-first, of each attached row. It does so only when
     * that text is a Spannable that already carries ForegroundColorSpans. Rows off screen aren't
     * children, so they keep their adapter colours until the next call.
     */
    private fun updateCommentTextColors(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val item = recyclerView.getChildAt(i)
            if (item != null) {
                val textView = findTextView(item)
                if (textView != null && textView.text is Spannable) {
                    val spannable = textView.text as Spannable
                    val spans = spannable.getSpans(
                        0,
                        spannable.length,
                        ForegroundColorSpan::class.java
                    )
                    if (spans.isNotEmpty()) {
                        val text = spannable.toString()
                        // When the colon is neither first nor last, the nickname colour covers the
                        // name, the colon and one more character, and the rest is black. Example:
                        // in "Tom: hi" the colon is at 3, so 0..5 ("Tom: ") gets Tom's colour and
                        // 5..7 ("hi") is black. Otherwise, as with ":hi" or "Tom:", the whole text
                        // is black.
                        val nicknameEndIndex = text.indexOf(":")
                        if (nicknameEndIndex > 0 && nicknameEndIndex < text.length - 1) {
                            for (span in spans) {
                                spannable.removeSpan(span)
                            }
                            val nickname = text.substring(0, nicknameEndIndex)
                            val nicknameColor = getStableRandomColor(nickname)
                            spannable.setSpan(
                                ForegroundColorSpan(nicknameColor),
                                0,
                                nicknameEndIndex + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                ForegroundColorSpan(Color.BLACK),
                                nicknameEndIndex + 2,
                                text.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } else {
                            for (span in spans) {
                                spannable.removeSpan(span)
                            }
                            spannable.setSpan(
                                ForegroundColorSpan(Color.BLACK),
                                0,
                                text.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Pre-order search: returns the view itself if it is a TextView, otherwise the first TextView
     * in child order, or null if there is none.
     */
    private fun findTextView(view: View): TextView? {
        if (view is TextView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                val tv = findTextView(childView)
                if (tv != null) return tv
            }
        }
        return null
    }

    /**
     * Despite the name, it runs updateCommentTextColors on both the interaction list and the
     * barrage's rv_msg. Nicknames get their stable colours and only the message body turns black.
     * Each pass is posted so it runs after layout.
     */
    private fun setCommentTextColorToBlack() {
        val container = audienceContainerView ?: return
        val rvInteractionComments = container.findViewById<View>(
            LiveKitR.id.rv_interaction_comments
        )
        val barrageStreamView = container.findViewById<View>(
            LiveKitR.id.barrage_stream_view
        )
        if (rvInteractionComments is RecyclerView) {
            rvInteractionComments.post {
                updateCommentTextColors(rvInteractionComments)
            }
        }
        if (barrageStreamView != null) {
            val rvMsg = barrageStreamView.findViewById<View>(
                LiveKitR.id.rv_msg
            )
            if (rvMsg is RecyclerView) {
                rvMsg.post {
                    updateCommentTextColors(rvMsg)
                }
            }
        }
    }

    /**
     * Sets the colour on every TextView in the subtree, unlike findTextView, which stops at the
     * first one.
     */
    private fun setTextViewColorRecursive(view: View, color: Int) {
        if (view is TextView) {
            view.setTextColor(color)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setTextViewColorRecursive(view.getChildAt(i), color)
            }
        }
    }

    /**
     * Seeds with the current time, so unlike getStableRandomColor the result changes from call to
     * call.
     */
    @Deprecated("使用 getStableRandomColor 代替")
    private fun getRandomColor(): Int {
        return getStableRandomColor(System.currentTimeMillis().toString())
    }

    /**
     * The same seed always gives the same colour, because String.hashCode and a seeded
     * java.util.Random are both deterministic. A nickname therefore keeps its colour across rows
     * and launches. Hue spans 0–360, saturation 0.6–1.0 and value 0.7–1.0, which keeps colours
     * saturated and not dark. A null or empty seed gives black.
     */
    private fun getStableRandomColor(seed: String?): Int {
        if (seed.isNullOrEmpty()) return Color.BLACK
        val random = Random(seed.hashCode().toLong())
        val hsv = FloatArray(3)
        hsv[0] = random.nextFloat() * 360
        hsv[1] = 0.6f + random.nextFloat() * 0.4f
        hsv[2] = 0.7f + random.nextFloat() * 0.3f
        return Color.HSVToColor(hsv)
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 25 dp at density 2.75 is
     * 68.75 + 0.5 = 69.25, giving 69. A sum of separately rounded values can differ by a pixel
     * from converting the total.
     */
    private fun dip2px(dipValue: Float): Int {
        val scale: Float = resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * Reports the server's answer for one red packet with a toast; the failure message is shown as
     * given.
     */
    private fun completeRedPacket(id: Int) {
        Log.d(TAG, "准备完成红包: id=$id")
        NetworkManager.getInstance(this).completeRedPacket(id, object : NetworkManager.CompleteRedPacketCallback {
            override fun onSuccess() {
                Toast.makeText(this@AudienceActivity, "红包完成成功", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(code: Int, message: String?) {
                Log.e(TAG, "红包完成失败: code=$code")
                Toast.makeText(this@AudienceActivity, "红包完成失败: $message", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Called only from submitTaskToServer's success path, with either the id the server returned
     * or the submitted id.
     */
    private fun completeTask(id: Int) {
        Log.d(TAG, "准备完成任务: id=$id")
        NetworkManager.getInstance(this).completeTask(id, object : NetworkManager.CompleteTaskCallback {
            override fun onSuccess() {
                Toast.makeText(this@AudienceActivity, "任务完成成功", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(code: Int, message: String?) {
                Log.e(TAG, "任务完成失败: code=$code")
                Toast.makeText(this@AudienceActivity, "任务完成处理完毕", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * A room id that isn't a number is sent as live id 0. On success, the follow-up completeTask
     * id comes from the response message: "57" completes task 57, while a non-numeric or null
     * message completes taskID itself. A failure is only logged.
     */
    private fun submitTaskToServer(taskID: Int) {
        Log.d(TAG, "准备提交任务到服务器: id=$taskID")
        val liveId = roomId?.toIntOrNull() ?: 0
        NetworkManager.getInstance(this).submitTask(
            taskID,
            "倒计时任务完成",
            liveId,
            object : NetworkManager.SubmitTaskCallback {
                override fun onSuccess(response: AppResponse) {
                    Toast.makeText(this@AudienceActivity, "任务提交成功", Toast.LENGTH_SHORT).show()
                    // The server returns the id of the task to complete in the message field
                    val message = response.message
                    if (message != null) {
                        try {
                            completeTask(message.toInt())
                        } catch (e: NumberFormatException) {
                            Log.e(TAG, "解析任务ID失败: ${e.message}")
                            completeTask(taskID)
                        }
                    } else {
                        completeTask(taskID)
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    Log.e(TAG, "任务提交失败: code=$code")
                }
            }
        )
    }

    /**
     * Sends to the room's group the exact UTF-8 payload that the custom-message listener in
     * initIMListeners turns into a red-packet event. Results are toasted with the application
     * context.
     */
    private fun sendMockCustomMessage() {
        val roomId = this.roomId
        if (TextUtils.isEmpty(roomId)) {
            Toast.makeText(this, "房间ID为空，无法发送", Toast.LENGTH_SHORT).show()
            return
        }
        val data = "红包来了".toByteArray(StandardCharsets.UTF_8)
        V2TIMManager.getInstance().sendGroupCustomMessage(
            data,
            roomId,
            0,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    Toast.makeText(applicationContext, "发送成功：红包来了", Toast.LENGTH_SHORT).show()
                }

                override fun onError(errorCode: Int, errorInfo: String?) {
                    Toast.makeText(applicationContext, "发送失败($errorCode): $errorInfo", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Built once and reused, so the live id fixed at the first opening stays. A room id that isn't
     * a number gives 0.
     */
    private fun showComplaintDialog() {
        if (mComplaintDialog == null) {
            var liveId = 0
            try {
                liveId = roomId!!.toInt()
            } catch (e: NumberFormatException) {
            }
            mComplaintDialog = ComplaintDialog(this, liveId)
        }
        mComplaintDialog!!.show()
    }

    /**
     * Callable from IM callbacks on any thread, since it posts to the UI thread; calls are ignored
     * once the activity is finishing or destroyed. One IMStatusDialog is created on first use and
     * reused for every message.
     */
    internal fun showEvent(message: String) {
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread
            if (imStatusDialog == null) {
                imStatusDialog = IMStatusDialog(this)
            }
            imStatusDialog!!.showMessage(message)
        }
    }

    /**
     * Does nothing unless the list dialog exists and is showing.
     */
    fun dismissQuestionnaireListDialog() {
        if (mQuestionnaireListDialog != null && mQuestionnaireListDialog!!.isShowing) {
            mQuestionnaireListDialog!!.dismiss()
        }
    }

    /**
     * A new prompt is built each time; joining opens a detail dialog created without a
     * questionnaire id.
     */
    private fun showQuestionnairePrompt() {
        mQuestionnairePromptDialog = QuestionnairePromptDialog(this, "问卷提示")
        mQuestionnairePromptDialog!!.setJoinListener(object : QuestionnairePromptDialog.JoinListener {
            override fun onJoin() {
                showQuestionnaireDetailDialog()
            }
        })
        mQuestionnairePromptDialog!!.show()
    }

    private fun showQuestionnaireDetailDialog() {
        mQuestionnaireDetailDialog = QuestionnaireDetailDialog(this)
        mQuestionnaireDetailDialog!!.show()
    }

    private fun showShareDialog() {
        val shareDialog = ShareBottomDialog(this, roomId!!)
        shareDialog.show()
    }

    /**
     * Replaces the stored detail dialog with a new one for the given id.
     */
    internal fun showQuestionnaireDetailDialog(questionnaireId: Int) {
        mQuestionnaireDetailDialog = QuestionnaireDetailDialog(this, questionnaireId)
        mQuestionnaireDetailDialog!!.show()
    }

    /**
     * Created once and reused; the room id is parsed with toInt when it is first opened.
     */
    private fun showQuestionnaireListDialog() {
        if (mQuestionnaireListDialog == null) {
            mQuestionnaireListDialog = QuestionnaireListDialog(
                this,
                roomId!!.toInt()
            )
        }
        mQuestionnaireListDialog!!.show()
    }

    /**
     * Opens nothing unless the server flag is set and no check-in dialog is already up. Each
     * opening builds a new CheckInDialog from the current id, minutes and check-in button. The
     * showing flag is set after show() and cleared by the dismiss listener, which also shows the
     * button again if the check-in is still active.
     */
    private fun showCheckInDialog() {
        if (!hasActiveCheckInFromServer || isCheckInDialogShowing) return
        val triggerView = btnCheckIn ?: return
        mCheckInDialog = CheckInDialog(this, currentCheckInId, currentCheckInMinutes, triggerView)
        mCheckInDialog!!.setOnDismissListener {
            isCheckInDialogShowing = false
            runOnUiThread {
                if (hasActiveCheckInFromServer) {
                    btnCheckIn?.visibility = View.VISIBLE
                }
            }
        }
        mCheckInDialog!!.show()
        isCheckInDialogShowing = true
    }

    /**
     * Clears the check-in state first, so a dismiss listener that runs later won't show the button
     * again, then hides the button on the UI thread.
     */
    internal fun endCheckInActivity() {
        hasActiveCheckInFromServer = false
        currentCheckInId = 0
        currentCheckInMinutes = 0
        runOnUiThread {
            findViewById<View>(R.id.btn_check_in)?.visibility = View.GONE
        }
    }

    private fun showAppointmentDialog() {
        if (mAppointmentDialog == null) {
            mAppointmentDialog = AppointmentDialog(
                this,
                roomId!!
            )
        }
        mAppointmentDialog!!.show()
    }

    /**
     * Builds a new list dialog every time, so mRedPacketListDialog points at the latest one, which
     * is the one refreshRelatedLists refreshes.
     */
    private fun showRedPacketListDialog() {
        mRedPacketListDialog = RedPacketListDialog(
            this,
            roomId!!
        )
        mRedPacketListDialog!!.show()
    }

    /**
     * Created once and reused, so refreshes from the task listener reach the same dialog.
     */
    private fun showTaskRewardDialog() {
        if (mTaskRewardDialog == null) {
            mTaskRewardDialog = TaskRewardDialog(
                this,
                roomId!!.toInt()
            )
        }
        mTaskRewardDialog!!.show()
    }

    /**
     * Shows the countdown label, runs a local CountDownTimer and announces the duration to the
     * group. The label is found through the activity, while the star effect and completion notice
     * come from the container. With no container, all of them are null and the method stops with a
     * toast. Example: 125 s shows 02:05.
     */
    private fun startCountdown(id: Int, durationInSeconds: Int) {
        val countdownTextView: TextView?
        val starEffectView: View?
        val taskCompleteNotice: View?
        val noticeTaskName: TextView?
        val noticeTaskStatus: TextView?
        val noticeTaskReward: TextView?
        if (audienceContainerView != null) {
            countdownTextView = findViewById<TextView>(R.id.tv_countdown)
            starEffectView = audienceContainerView!!.findViewById<View>(R.id.fl_star_effect)
            taskCompleteNotice = audienceContainerView!!.findViewById<View>(R.id.ll_task_complete_notice)
            noticeTaskName = audienceContainerView!!.findViewById<TextView>(R.id.tv_task_complete_name)
            noticeTaskStatus = audienceContainerView!!.findViewById<TextView>(R.id.tv_task_complete_status)
            noticeTaskReward = audienceContainerView!!.findViewById<TextView>(R.id.tv_task_complete_reward)
        } else {
            countdownTextView = null
            starEffectView = null
            taskCompleteNotice = null
            noticeTaskName = null
            noticeTaskStatus = null
            noticeTaskReward = null
        }
        if (countdownTextView == null) {
            Toast.makeText(this, "倒计时视图未找到", Toast.LENGTH_SHORT).show()
            return
        }
        Log.d(
            TAG,
            "开始倒计时 id=$id, seconds=$durationInSeconds"
        )
        countdownTextView.visibility = View.VISIBLE
        val min = durationInSeconds / 60
        val sec = durationInSeconds % 60
        countdownTextView.text = String.format(Locale.getDefault(), "%02d:%02d", min, sec)
        // Cancelling first keeps a single timer, so a restart from onCountdownStart replaces the
        // old countdown instead of running a second one.
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
        }
        mCountDownTimer = object : CountDownTimer(durationInSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The remaining time is truncated to whole seconds, so a tick with 64,900 ms left
                // shows 01:04.
                val seconds = (millisUntilFinished / 1000).toInt()
                val minutes = seconds / 60
                val secs = seconds % 60
                countdownTextView.text = String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    minutes,
                    secs
                )
            }

            // The local timer's finish shows the star effect and the fixed watch-time notice; the
            // listener's onCountdownFinish uses the other showTaskCompleteNotice overload.
            override fun onFinish() {
                countdownTextView.visibility = View.GONE
                showStarEffect(starEffectView)
                showTaskCompleteNotice(
                    taskCompleteNotice,
                    noticeTaskName,
                    noticeTaskStatus,
                    noticeTaskReward
                )
            }
        }
        mCountDownTimer!!.start()
        // Sent after the timer has started, so a failed send doesn't stop the local countdown.
        sendCountdownStartMessage(durationInSeconds)
    }

    /**
     * Broadcasts {"type":"countdown","duration":N} to the room as a UTF-8 group custom message;
     * this class's own receiver only logs such payloads. An empty room id sends nothing, and
     * failures are only logged.
     */
    private fun sendCountdownStartMessage(durationInSeconds: Int) {
        val roomId = this.roomId
        if (TextUtils.isEmpty(roomId)) return
        try {
            val json = JSONObject()
            json.put("type", "countdown")
            json.put("duration", durationInSeconds)
            val data = json.toString().toByteArray(StandardCharsets.UTF_8)
            V2TIMManager.getInstance().sendGroupCustomMessage(
                data,
                roomId!!,
                0,
                object : V2TIMValueCallback<V2TIMMessage> {
                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                        Log.d(TAG, "倒计时开始消息发送成功 (Group Custom)")
                    }

                    override fun onError(errorCode: Int, errorInfo: String?) {
                        Log.e(
                            TAG,
                            "倒计时开始消息发送失败: $errorCode $errorInfo"
                        )
                    }
                }
            )
        } catch (e: JSONException) {
            Log.e(
                TAG,
                "构造倒计时消息失败",
                e
            )
        }
    }

    /**
     * Needs all four views; if any one is missing, nothing is shown. Otherwise it fills in the
     * fixed name, status and +1 reward and hides the notice 3000 ms later.
     */
    private fun showTaskCompleteNotice(
        taskCompleteNotice: View?,
        taskNameText: TextView?,
        taskStatusText: TextView?,
        taskRewardText: TextView?
    ) {
        if (taskCompleteNotice == null || taskNameText == null || taskStatusText == null || taskRewardText == null) {
            return
        }
        taskNameText.text = "观看时长 达2分钟"
        taskStatusText.text = "已完成"
        taskRewardText.text = "+1"
        taskCompleteNotice.visibility = View.VISIBLE
        taskCompleteNotice.postDelayed({
            taskCompleteNotice.visibility = View.GONE
        }, 3000)
    }

    /**
     * Acts only when the view is a StarEffectView; otherwise the finish shows no effect.
     */
    private fun showStarEffect(starEffectView: View?) {
        if (starEffectView is StarEffectView) {
            starEffectView.startEffect()
        }
    }

    private fun checkAndStartTaskCountdown() {
        if (mLiveTaskListener != null && mTaskList.isNotEmpty()) {
        }
    }

    /**
     * All four callbacks move onto the UI thread before they touch views. Completion refreshes the
     * task reward dialog's list if that dialog has been opened, and resets the listener's
     * countdown state.
     */
    private fun initLiveTaskListener() {
        mLiveTaskListener = LiveTaskListener(this, roomId!!)
        mLiveTaskListener!!.setOnTaskCountdownListener(object : LiveTaskListener.OnTaskCountdownListener {
            override fun onTaskCompleted(taskId: Int) {
                runOnUiThread {
                    mTaskRewardDialog?.refreshTaskList()
                    mLiveTaskListener?.resetCountdownState()
                    checkAndStartTaskCountdown()
                }
            }

            override fun onCountdownStart(taskId: Int, durationInSeconds: Int) {
                runOnUiThread { startCountdown(taskId, durationInSeconds) }
            }

            // Ticks from the listener overwrite the same label the local timer writes, but only
            // once startCountdown has created a timer. remainingTime is in milliseconds, so 90,500
            // shows 01:30.
            override fun onCountdownTick(taskId: Int, remainingTime: Long) {
                runOnUiThread {
                    if (mCountDownTimer != null) {
                        val seconds = (remainingTime / 1000).toInt()
                        val min = seconds / 60
                        val sec = seconds % 60
                        val timeString = String.format(Locale.getDefault(), "%02d:%02d", min, sec)
                        val countdownTextView = findViewById<TextView>(R.id.tv_countdown)
                        countdownTextView?.text = timeString
                    }
                }
            }

            override fun onCountdownFinish(taskId: Int) {
                runOnUiThread {
                    val countdownTextView = findViewById<TextView>(R.id.tv_countdown)
                    countdownTextView?.visibility = View.GONE
                    showTaskCompleteNotice()
                }
            }
        })
    }

    /**
     * Looks the notice views up in the container on each call and shows the generic completed-task
     * name instead of the watch-time text of the other overload.
     */
    private fun showTaskCompleteNotice() {
        val container = audienceContainerView
        val taskNoticeView = container?.findViewById<View>(R.id.ll_task_complete_notice)
        val taskNameText = container?.findViewById<TextView>(R.id.tv_task_complete_name)
        val taskStatusText = container?.findViewById<TextView>(R.id.tv_task_complete_status)
        val taskRewardText = container?.findViewById<TextView>(R.id.tv_task_complete_reward)
        if (taskNoticeView == null || taskNameText == null || taskStatusText == null || taskRewardText == null) {
            return
        }
        taskNameText.text = "任务已完成"
        taskStatusText.text = "已完成"
        taskRewardText.text = "+1"
        taskNoticeView.visibility = View.VISIBLE
        taskNoticeView.postDelayed({ taskNoticeView.visibility = View.GONE }, 3000)
    }

    /**
     * A new dialog each time; setting mRedPacketDialog is what lets refreshRelatedLists refresh
     * the red-packet list.
     */
    private fun showRedPacketDialog(id: Int, type: String) {
        mRedPacketDialog = RedPacketDialog(
            this,
            id,
            type
        )
        mRedPacketDialog!!.show()
    }

    /**
     * Refreshes only dialogs that have already been created. The red-packet list is refreshed only
     * after showRedPacketDialog has run at least once and a list dialog exists.
     */
    fun refreshRelatedLists() {
        if (mRedPacketDialog != null) {
            if (mRedPacketListDialog != null) {
                mRedPacketListDialog!!.refreshRedPacketsList()
            }
        }
        if (mTaskRewardDialog != null) {
            mTaskRewardDialog!!.refreshTaskList()
        }
        if (mQuestionnaireListDialog != null) {
            mQuestionnaireListDialog!!.refreshQuestionnaires()
        }
    }

    /**
     * Public entry point that other classes use to hand in tasks; it delegates to updateTaskList.
     */
    fun updateTaskListData(tasks: List<Task>?) {
        updateTaskList(tasks)
    }

    /**
     * A null list clears the stored tasks instead of keeping the old ones.
     */
    private fun updateTaskList(tasks: List<Task>?) {
        mTaskList.clear()
        if (tasks != null) {
            mTaskList.addAll(tasks)
        }
        checkAndStartTaskCountdown()
    }

    /**
     * The entry time is recorded before the label lookup, so the exit dialog reports the stay even
     * when the overlay has no duration label. The runnable posts itself again every 1000 ms until
     * onDestroy removes it. Example: 3725 s shows 01:02:05.
     */
    private fun startLiveWatchTimer() {
        mLiveEnterTimestampMs = System.currentTimeMillis()
        mTvLiveDuration = findViewById(R.id.tv_live_duration)
        if (mTvLiveDuration == null) return
        // Removing the old runnable keeps two update loops from running at once.
        if (mLiveTimerRunnable != null) {
            mLiveTimerHandler.removeCallbacks(mLiveTimerRunnable!!)
        }
        mLiveTimerRunnable = object : Runnable {
            override fun run() {
                val elapsedSeconds = ((System.currentTimeMillis() - mLiveEnterTimestampMs) / 1000).toInt()
                val hours = elapsedSeconds / 3600
                val minutes = (elapsedSeconds % 3600) / 60
                val seconds = elapsedSeconds % 60
                val durationText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
                mTvLiveDuration!!.text = durationText
                mLiveTimerHandler.postDelayed(this, 1000)
            }
        }
        mLiveTimerHandler.post(mLiveTimerRunnable!!)
    }

    /**
     * The second and later calls finish at once. The first call sets the flag before showing the
     * dialog, so a finish() that arrives while the dialog is open finishes directly. The dialog's
     * button and its cancel call super.finish(), which bypasses the override.
     */
    private fun showWatchDurationAndFinish() {
        if (mHasShownDurationDialog) {
            mIsFinishingByDialog = true
            super.finish()
            return
        }
        mHasShownDurationDialog = true
        mIsFinishingByDialog = true
        // A timestamp of 0 means the duration timer never started, so the dialog shows 00:00:00.
        val durationText = if (mLiveEnterTimestampMs > 0) {
            val elapsedSeconds = ((System.currentTimeMillis() - mLiveEnterTimestampMs) / 1000).toInt()
            val hours = elapsedSeconds / 3600
            val minutes = (elapsedSeconds % 3600) / 60
            val seconds = elapsedSeconds % 60
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            "00:00:00"
        }
        AlertDialog.Builder(this)
            .setTitle("观看时长")
            .setMessage("本次在直播间停留时间： $durationText")
            .setPositiveButton("知道了") { _, _ -> super.finish() }
            .setOnCancelListener { super.finish() }
            .show()
    }

    /**
     * Every finish() before the dialog has appeared is sent to it, including the calls from
     * onLiveEnded and onKickedOffline.
     */
    override fun finish() {
        if (!mHasShownDurationDialog) {
            showWatchDurationAndFinish()
            return
        }
        super.finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Shows the watch time; its button (or cancelling it) finishes.
        showWatchDurationAndFinish()
    }

    /**
     * Toggles between a split layout (mIsLandscapeMode true: video on top, then the tab bar, then
     * the tab content) and full-screen video with the barrage strip. It only acts when the
     * requested orientation is exactly SCREEN_ORIENTATION_PORTRAIT; any other value, including
     * unspecified, shows a toast and changes nothing.
     */
    private fun switchLandscapeMode() {
        val container = audienceContainerView ?: return
        val requestedOrientation = requestedOrientation
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "横屏模式下无法使用此功能", Toast.LENGTH_SHORT).show()
            return
        }
        // The first call, posted from initializeAudienceView when screen is 1, turns the split
        // layout on; the next call turns it off.
        mIsLandscapeMode = !mIsLandscapeMode
        val videoViewContainer = container.findViewById<View>(
            LiveKitR.id.video_view_container
        )
        val barrageStreamView = container.findViewById<View>(
            LiveKitR.id.barrage_stream_view
        )
        val llTabs = container.findViewById<View>(
            LiveKitR.id.ll_tabs
        )
        val tabContentContainer = container.findViewById<View>(
            LiveKitR.id.fl_tab_content_container
        )
        if (videoViewContainer == null || barrageStreamView == null) return
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenHeight = size.y
        if (mIsLandscapeMode) {
            val videoParams = videoViewContainer.layoutParams as FrameLayout.LayoutParams
            // The video takes 35% of the display height, so a 2000 px display gives 700 px.
            val videoHeight = (screenHeight * 0.35f).toInt()
            videoParams.height = videoHeight
            videoViewContainer.layoutParams = videoParams
            barrageStreamView.visibility = View.GONE
            // 48 dp is used unless the tab bar, measured at the full display width with free
            // height, reports a height above 0.
            var tabBarHeight = dip2px(48f)
            if (llTabs != null) {
                val tabBarParams = llTabs.layoutParams as? FrameLayout.LayoutParams
                    ?: FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                tabBarParams.gravity = Gravity.TOP
                tabBarParams.topMargin = videoHeight
                tabBarParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                tabBarParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                llTabs.layoutParams = tabBarParams
                llTabs.visibility = View.VISIBLE
                val wSpec = View.MeasureSpec.makeMeasureSpec(
                    size.x,
                    View.MeasureSpec.EXACTLY
                )
                val hSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                llTabs.measure(wSpec, hSpec)
                if (llTabs.measuredHeight > 0) {
                    tabBarHeight = llTabs.measuredHeight
                }
            }
            if (tabContentContainer != null) {
                val tabContentParams = tabContentContainer.layoutParams as FrameLayout.LayoutParams
                val bottomViewsHeight = dip2px(40f) + dip2px(25f) + dip2px(8f)
                // The tab content starts below the video and tab bar and ends above the 40 + 25 +
                // 8 dp bottom area. With a 2000 px display, 700 px video, 144 px tabs and a 219 px
                // bottom area, the height is 2000 − 844 − 219 = 937 px; a negative result is
                // clamped to 0.
                tabContentParams.topMargin = videoHeight + tabBarHeight
                tabContentParams.height = screenHeight - tabContentParams.topMargin - bottomViewsHeight
                if (tabContentParams.height < 0) {
                    tabContentParams.height = 0
                }
                tabContentContainer.layoutParams = tabContentParams
                tabContentContainer.visibility = View.VISIBLE
                Log.d(
                    TAG,
                    "横屏模式：视频高度=$videoHeight, Tab栏高度=$tabBarHeight, Tab内容高度=${tabContentParams.height}, Tab内容topMargin=${tabContentParams.topMargin}, 底部功能区总高度=$bottomViewsHeight, 屏幕高度=$screenHeight"
                )
            }
            // The tab bar is raised above its siblings first and the overlay last, so the
            // overlay's buttons stay on top.
            llTabs?.bringToFront()
            applyLandscapeBottomBarStyle(container, true)
            overlayView?.bringToFront()
            // Tabs are hooked up again, the comment list is wired and the saved tab is applied
            // again, so the visible panel matches mCurrentTabIndex.
            initTabs()
            initInteractionCommentsRecyclerView()
            switchTab(mCurrentTabIndex)
        } else {
            // The video returns to full height, filling the container again.
            val videoParams = videoViewContainer.layoutParams as FrameLayout.LayoutParams
            videoParams.height = FrameLayout.LayoutParams.MATCH_PARENT
            videoViewContainer.layoutParams = videoParams
            barrageStreamView.visibility = View.VISIBLE
            val barrageParams = barrageStreamView.layoutParams as FrameLayout.LayoutParams
            barrageParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            barrageParams.height = dip2px(212f)
            // The barrage returns to a 212 dp strip held 70 dp above the bottom.
            barrageParams.gravity = Gravity.BOTTOM
            barrageParams.bottomMargin = dip2px(70f)
            barrageParams.topMargin = 0
            barrageStreamView.layoutParams = barrageParams
            // The tab bar and its content are hidden, leaving only the video and the barrage.
            llTabs?.visibility = View.GONE
            tabContentContainer?.visibility = View.GONE
            applyLandscapeBottomBarStyle(container, false)
        }
    }

    /**
     * The orientation-switch button is hidden in both modes. When enabled, the white background
     * view is shown, the function bar is painted white and the bottom mask is hidden; when
     * disabled, all three are reversed and the function bar becomes transparent.
     */
    private fun applyLandscapeBottomBarStyle(container: View, enabled: Boolean) {
        container.findViewById<View>(
            LiveKitR.id.fl_switch_orientation_button
        )?.visibility = View.GONE
        container.findViewById<View>(
            LiveKitR.id.v_bottom_bar_white_bg
        )?.visibility = if (enabled) View.VISIBLE else View.GONE
        container.findViewById<View>(
            LiveKitR.id.cl_function
        )?.setBackgroundColor(if (enabled) Color.WHITE else Color.TRANSPARENT)
        container.findViewById<View>(
            LiveKitR.id.bottom_mask_view
        )?.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    /**
     * Stops the local countdown, the duration loop and the listener's countdown first, so none of
     * them updates views of a destroyed activity. It then detaches the comment observer, the
     * container listener and the IM listeners before super.onDestroy, nulling each IM listener as
     * it goes.
     */
    override fun onDestroy() {
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        mLiveTimerRunnable?.let { mLiveTimerHandler.removeCallbacks(it) }
        mLiveTaskListener?.cancelCountdown()
        // Before leaving the room, while its comment state is still there.
        mInteractionCommentsObserver?.let { observer -> roomId?.let { LiveBarrageComponent.d().a(it)?.d?.removeObserver(observer) } }
        if (audienceContainerView != null && listener != null) {
            audienceContainerView!!.s(listener!!)
        }
        // A dialog still showing is dismissed so its window isn't leaked when the activity goes
        // away.
        if (imStatusDialog != null && imStatusDialog!!.isShowing) {
            imStatusDialog!!.dismiss()
        }
        if (imSimpleMsgListener != null) {
            V2TIMManager.getInstance().removeSimpleMsgListener(imSimpleMsgListener!!)
            imSimpleMsgListener = null
        }
        if (imGroupListener != null) {
            V2TIMManager.getInstance().removeGroupListener(imGroupListener!!)
            imGroupListener = null
        }
        if (imSdkListener != null) {
            V2TIMManager.getInstance().removeIMSDKListener(imSdkListener!!)
            imSdkListener = null
        }
        super.onDestroy()
    }

    /**
     * The overlay of buttons is hidden in the small picture-in-picture window and shown again on
     * return, and the container's m receives the same flag.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        Log.d(
            TAG,
            "onPictureInPictureModeChanged: isInPictureInPictureMode=$isInPictureInPictureMode"
        )
        audienceContainerView?.m(isInPictureInPictureMode)
        overlayView?.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
    }
}
