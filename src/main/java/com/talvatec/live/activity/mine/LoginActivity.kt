/*
 * Runs the login screen, which offers four modes chosen by a position number: 0 one-tap carrier
 * login through JVerificationInterface, 1 WeChat, 2 SMS code and 3 username and password.
 * selectedPosition decides which detail panel, title, action buttons and three alternative-login
 * icons are shown, and switchLoginMode keeps them in step. Every login action is gated on the
 * policy checkbox. Agreeing stores privacy = 1 in the cache and runs pushInitPrivacy, which sets
 * up WeChat, the device ID and the verification SDK; only after that can the phone-number prefetch
 * run. Each Retrofit login fills loginResponse, and proceedToMainActivity then either asks for a
 * missing phone or WeChat binding or saves the session and opens MainActivity.
 */
package com.talvatec.live.activity.mine

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.CompoundButtonCompat
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.RequestCallback
import com.talvatec.live.R
import com.talvatec.live.activity.home.HtmlContentActivity
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.base.BaseActivity
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.ActivityLoginBinding
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.model.LoginResponse
import com.talvatec.live.network.ApiClient
import com.talvatec.live.util.SmsSignatureHelper
import com.talvatec.live.util.SystemBarUtils
import com.talvatec.live.util.ToastUtil
import com.talvatec.live.utils.APPUtils
import com.talvatec.live.utils.ComprehensiveZhuoyitongDetector
import com.talvatec.live.utils.WeChatLoginHelper
import com.talvatec.live.utils.WeChatManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    /**
     * One slot in the alternative-login row. position is the mode switchLoginMode receives when
     * the slot is tapped, and iconRes and label are what updateOtherLoginMethods draws there.
     */
    data class OtherLoginMethod(
        val position: Int,
        @DrawableRes val iconRes: Int,
        val label: String
    )

    /**
     * Created on first use, after the activity exists, so getInstance receives a live context. It
     * holds the privacy flag, flagHM, the API config and the saved login results.
     */
    private val cache by lazy { AppCacheManager.getInstance(this) }

    private var countDownTimer: CountDownTimer? = null

    /**
     * mobile and openID carry identity between login steps. WeChat login sends the mobile from an
     * earlier phone login, and one-tap login sends the openID from an earlier WeChat login. Both
     * stay empty when no earlier step filled them.
     */
    private var mobile = ""
    private var openID = ""
    private var currentLat: Float = 0f
    private var currentLon: Float = 0f
    /**
     * Empty before getCustomDeviceId runs and null after it fails. Login requests send an empty
     * string in both cases.
     */
    private var deviceID: String? = ""

    /**
     * Result of the container check in pushInitPrivacy. It is saved to the cache and read back by
     * getCustomDeviceId to decide on the _HM suffix.
     */
    private var flagHM: Boolean = false

    /**
     * Registered in initData and unregistered in onDestroy. It closes the screen on a logged-in
     * broadcast and forwards WeChat results.
     */
    private var loginStatusReceiver: BroadcastReceiver? = null

    /**
     * Both values are in milliseconds: the resend lock lasts 60 seconds and updates the button
     * once a second.
     */
    private val COUNTDOWN_TIME = 60000
    private val COUNTDOWN_INTERVAL = 1000

    private var executorService: ExecutorService? = null
    /**
     * Holds the latest dialog from showProgressDialog. Each call replaces this reference, so
     * dismissProgressDialog only closes the newest dialog.
     */
    private var progressDialog: AlertDialog? = null
    private var verifyingDialogSms: AlertDialog? = null
    /**
     * Non-null only while the policy dialog exists. Its dismiss listener sets this back to null,
     * so a later call builds a fresh dialog.
     */
    private var policyRequiredDialog: AlertDialog? = null

    private var hasShownLoginSuccessDialog = false

    // 保存登录响应
    private var loginResponse: LoginResponse? = null

    // 微信 API 实例
    private var wxAPI: IWXAPI? = null

    // 标记当前选中的登录方式
    private var selectedPosition: Int = 0

    /**
     * True from the start of preLogin until its callback arrives. Overlapping calls from onResume,
     * mode switches and SDK init therefore cannot start a second prefetch.
     */
    private var preLoginInProgress = false

    /**
     * elapsedRealtime when the last prefetch finished. It is used for the 10-second cooldown and
     * is not affected by wall-clock changes.
     */
    private var lastPreLoginAt = 0L

    /**
     * Keeps at most one delayed retry pending after a 7002 result.
     */
    private var preLoginRetryScheduled = false

    // 缓存键名
    private val CACHE_KEY_DEVICE_ID_BASE = "deviceIdBase_app_uuid"  // 缓存设备ID基础部分

    /**
     * Kept so onDestroy can detach it from the root view's ViewTreeObserver.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun getLayoutRes(): Int = R.layout.activity_login

    /**
     * Registers the broadcast receiver early, so WeChat results and login-state broadcasts reach
     * this screen from the start.
     */
    override fun initData() {
        executorService = Executors.newFixedThreadPool(2)

        initBroadcastReceiver()
        checkNetworkPermission()
        checkLocationPermission()
        // 获取接口 URL 配置
        cache.fetchApiConfig("")
    }

    /**
     * Sets up the views, then shows mode 0 directly. switchLoginMode(0) would return early here,
     * because selectedPosition already equals 0.
     */
    override fun initView() {
        // 设置状态栏 padding（避免被状态栏覆盖）
        SystemBarUtils.applyStatusBarPadding(binding!!.flLoginHeaderBg, 24)
        // The footer keeps its own bottom padding plus the navigation bar height, because
        // setupAppStatusBar draws the window edge to edge.
        applyNavigationBarPadding(binding!!.llLoginFooter)

        // 设置checkbox样式（使用正确的selector）
        setupCheckboxStyle()
        setupCheckboxes()
        setupClickListeners()
        setupPolicyTextColors()
        setupKeyboardBehavior()

        selectedPosition = 0
        // Also starts a phone-number prefetch. The prefetch only runs if privacy was agreed on an
        // earlier visit.
        showOneKeyLoginDetail()
        updateLoginTitle(selectedPosition)
        updateOtherLoginMethods(selectedPosition)
        updateLoginActionButtons(selectedPosition)
    }

    /**
     * Handles a WeChat result delivered as a new intent to an existing instance, using the same
     * handler as the broadcast path. Intents with any other action are ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if ("com.herb.fusion.clinic.WECHAT_LOGIN_RESULT" == intent.action) {
            handleWeChatLoginResultFromIntent(intent)
        }
    }

    /**
     * Lets content draw behind both system bars, with a transparent status bar and a white
     * navigation bar. The light-appearance flags give dark icons on those light backgrounds. The
     * header and footer paddings set in initView make room for the bars.
     */
    override fun setupAppStatusBar() {
        val w = window
        WindowCompat.setDecorFitsSystemWindows(w, false)
        w.statusBarColor = Color.TRANSPARENT
        w.navigationBarColor = ContextCompat.getColor(this, R.color.white)
        WindowCompat.getInsetsController(w, w.decorView)?.let { controller ->
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
    }

    private fun setupCheckboxStyle() {
        // 设置checkbox样式
        val drawable = ContextCompat.getDrawable(this, R.drawable.checkbox_agreement_selector)

        // 清除按钮着色
        CompoundButtonCompat.setButtonTintList(binding!!.cbAgreePolicy, null)
        // newDrawable().mutate() gives this checkbox its own drawable state, so toggling it does
        // not change other users of the same selector. The tint is cleared first so the selector's
        // own colours show.
        binding!!.cbAgreePolicy.buttonDrawable = drawable?.constantState?.newDrawable()?.mutate()
    }

    private fun setupCheckboxes() {
        setPolicyCheckbox(false)
        // 勾选状态变化时同步隐私授权
        binding!!.cbAgreePolicy.setOnClickListener {
            // This is a click listener, not a change listener, so setPolicyCheckbox never triggers
            // it. Only a user tap writes the privacy flag here.
            val isChecked = binding!!.cbAgreePolicy.isChecked
            setPolicyCheckbox(isChecked)
            if (isChecked) {
                cache.privacy = 1
                pushInitPrivacy()
            } else {
                // Unchecking only clears the flag. Set-up already done by pushInitPrivacy stays in
                // place, but preloadPhoneNumber reads privacy again and stops.
                cache.privacy = 0
            }
        }
    }

    private fun setupClickListeners() {
        // Each icon slot reads the same list that updateOtherLoginMethods drew, so a slot always
        // opens the mode whose icon it shows. Every list has exactly three entries, so indexes 0
        // to 2 are always valid.
        binding!!.llOtherLoginIcon1.setOnClickListener {
            val item = otherLoginMethodsFor(selectedPosition)[0]
            switchLoginMode(item.position)
        }

        binding!!.llOtherLoginIcon2.setOnClickListener {
            val item = otherLoginMethodsFor(selectedPosition)[1]
            switchLoginMode(item.position)
        }

        binding!!.llOtherLoginIcon3.setOnClickListener {
            val item = otherLoginMethodsFor(selectedPosition)[2]
            switchLoginMode(item.position)
        }

        // 一键快捷确认按钮
        binding!!.btnOneKeyConfirm.setOnClickListener {
            // When the box is checked, isPolicyAgreed also runs pushInitPrivacy, so SDK set-up has
            // been started before the login call below.
            if (!isPolicyAgreed()) {
                showPolicyRequiredDialog()
                return@setOnClickListener
            }
            performOneKeyLogin()
        }

        // 换个号码登录
        binding!!.btnSwitchPhone.setOnClickListener {
            // Switches to SMS mode, where the user can type a different number.
            switchLoginMode(2)
        }

        // 微信登录确认按钮
        binding!!.btnWechatConfirm.setOnClickListener {
            if (!isPolicyAgreed()) {
                showPolicyRequiredDialog()
                return@setOnClickListener
            }
            performWechatLogin()
        }

        // 验证码登录确认按钮
        binding!!.btnSmsConfirm.setOnClickListener {
            if (!isPolicyAgreed()) {
                showPolicyRequiredDialog()
                return@setOnClickListener
            }
            performSmsLogin()
        }

        // 用户名密码登录按钮
        binding!!.btnUsernameLogin.setOnClickListener {
            if (!isPolicyAgreed()) {
                showPolicyRequiredDialog()
                return@setOnClickListener
            }
            performUsernameLogin()
        }

        // 获取验证码按钮
        binding!!.btnGetCode.setOnClickListener {
            // Only the login buttons are gated by the policy check; requesting a code is not.
            getVerificationCode()
        }

        // 忘记密码（提示联系客服）
        binding!!.tvForgotPassword.setOnClickListener {
            Toast.makeText(this, "请联系客服重置密码", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupPolicyTextColors() {
        // 设置用户协议文案，兼容隐私政策/隐私协议文案
        setupPolicyText(binding!!.tvUserAgreement)
    }

    private fun setupKeyboardBehavior() {
        // Keep the original screen size when the keyboard appears.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing, so the footer would otherwise
        // sit under the keyboard. The helper hides the footer while the keyboard is visible and
        // returns its listener, which onDestroy removes.
        keyboardLayoutListener = SystemBarUtils.setupHideWhenKeyboardVisible(
            binding!!.root,
            binding!!.llLoginFooter
        )
    }

    /**
     * Replaces the TextView's current text with a copy that has clickable policy links.
     * LinkMovementMethod is what lets ClickableSpan receive taps, and the transparent highlight
     * colour hides the pressed background.
     */
    private fun setupPolicyText(view: TextView) {
        val text = view.text.toString()
        val spannable = SpannableString(text)
        applyPolicyLinkSpans(spannable, text)
        view.text = spannable
        view.movementMethod = LinkMovementMethod.getInstance()
        view.highlightColor = Color.TRANSPARENT
    }

    /**
     * Shared by the footer text and the policy dialog. The user agreement link is always tried.
     * For the privacy link, the when checks 《隐私政策》 first, so text that holds both privacy
     * spellings only gets links on 《隐私政策》. Both privacy spellings open the same page.
     */
    private fun applyPolicyLinkSpans(spannable: SpannableString, text: String) {
        // 用户协议
        applyPolicyLinkSpan(
            spannable = spannable,
            text = text,
            linkText = "《用户协议》",
            onClick = { showUserAgreementNew() }
        )
        // 隐私政策/隐私协议
        when {
            text.contains("《隐私政策》") -> {
                applyPolicyLinkSpan(
                    spannable = spannable,
                    text = text,
                    linkText = "《隐私政策》",
                    onClick = { showPrivacyPolicyNew() }
                )
            }
            text.contains("《隐私协议》") -> {
                applyPolicyLinkSpan(
                    spannable = spannable,
                    text = text,
                    linkText = "《隐私协议》",
                    onClick = { showPrivacyPolicyNew() }
                )
            }
        }
    }

    /**
     * Links every occurrence, not just the first. Each search restarts at the end of the previous
     * match, so text that contains 《用户协议》 twice gets two separate links. If linkText is absent,
     * indexOf returns -1 and the text is left unchanged.
     */
    private fun applyPolicyLinkSpan(
        spannable: SpannableString,
        text: String,
        linkText: String,
        onClick: () -> Unit
    ) {
        var start = text.indexOf(linkText)
        while (start >= 0) {
            val end = start + linkText.length
            val span = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick.invoke()
                }

                // Replaces the default link look with a fixed colour and no underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = POLICY_LINK_COLOR
                    ds.isUnderlineText = false
                }
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either
            // edge.
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(linkText, end)
        }
    }

    /**
     * A blank URL shows a toast and opens nothing. Otherwise the title and URL are passed as
     * extras to HtmlContentActivity.
     */
    private fun openPolicyPage(title: String, url: String) {
        if (url.isBlank()) {
            Toast.makeText(this, "${title}链接为空", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, HtmlContentActivity::class.java).apply {
            putExtra("title", title)
            putExtra("url", url)
        }
        startActivity(intent)
    }

    /**
     * Fetches the carrier number ahead of one-tap login. It returns quietly unless privacy was
     * agreed, the SDK finished init, the environment supports verification, no fetch is running
     * and 10 seconds have passed since the last fetch ended. Example: a fetch that ended at
     * elapsed 50,000 ms blocks a call at 55,000 ms (a 5,000 ms gap) but allows one at 60,000 ms.
     */
    fun preloadPhoneNumber() {
        if ((cache.privacy ?: 0) <= 0) return
        if (!JVerificationInterface.isInitSuccess()) {
            return
        }

        if (!JVerificationInterface.checkVerifyEnable(this)) {
            return
        }

        // lastPreLoginAt starts at 0, so the first call passes the cooldown once the device has
        // been up for more than 10 seconds.
        val now = SystemClock.elapsedRealtime()
        if (preLoginInProgress || now - lastPreLoginAt < PRELOGIN_COOLDOWN_MS) {
            return
        }
        preLoginInProgress = true

        JVerificationInterface.preLogin(this, 10000) { code, msg, operator ->
            Log.d(TAG, "预取号结束: code=$code")
            // Both fields are set when the result arrives, so the cooldown counts from the end of
            // a fetch, not from its start.
            preLoginInProgress = false
            lastPreLoginAt = SystemClock.elapsedRealtime()
            when (code) {
                // No follow-up is needed for this code; performOneKeyLogin starts loginAuth on its
                // own.
                7000 -> {
                }

                // Schedules a single retry after 1.5 seconds. Moving lastPreLoginAt back by the
                // cooldown lets the retry pass the gate: a result at 50,000 ms becomes 40,000, so
                // the call at about 51,500 ms sees a gap of 11,500.
                7002 -> {
                    if (!preLoginRetryScheduled) {
                        preLoginRetryScheduled = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            preLoginRetryScheduled = false
                            // The retry is not held back by the cooldown this result started.
                            lastPreLoginAt -= PRELOGIN_COOLDOWN_MS
                            preloadPhoneNumber()
                        }, 1500)
                    }
                }

                else -> {
                    Log.d(TAG, "预取号失败 code=$code, 一键登录可能不可用")
                }
            }
        }
    }

    /**
     * Used at start-up and when switching back to mode 0. Showing this panel also triggers a
     * prefetch, which the cooldown throttles.
     */
    private fun showOneKeyLoginDetail() {
        binding!!.llOneKeyLoginDetail.visibility = View.VISIBLE
        binding!!.llWechatLoginDetail.visibility = View.GONE
        binding!!.llSmsLoginDetail.visibility = View.GONE
        binding!!.llUsernameLoginDetail.visibility = View.GONE
        updateLoginActionButtons(0)
        preloadPhoneNumber()
    }

    private fun hideOneKeyLoginDetail() {
        binding!!.llOneKeyLoginDetail.visibility = View.GONE
    }

    private fun showWechatLoginDetail() {
        binding!!.llWechatLoginDetail.visibility = View.VISIBLE
        binding!!.llOneKeyLoginDetail.visibility = View.GONE
        binding!!.llSmsLoginDetail.visibility = View.GONE
        binding!!.llUsernameLoginDetail.visibility = View.GONE
    }

    private fun hideWechatLoginDetail() {
        binding!!.llWechatLoginDetail.visibility = View.GONE
    }

    private fun showSmsLoginDetail() {
        binding!!.llSmsLoginDetail.visibility = View.VISIBLE
        binding!!.llOneKeyLoginDetail.visibility = View.GONE
        binding!!.llWechatLoginDetail.visibility = View.GONE
        binding!!.llUsernameLoginDetail.visibility = View.GONE
        updateLoginActionButtons(2)
    }

    private fun hideSmsLoginDetail() {
        binding!!.llSmsLoginDetail.visibility = View.GONE
    }

    private fun showUsernameLoginDetail() {
        binding!!.llUsernameLoginDetail.visibility = View.VISIBLE
        binding!!.llOneKeyLoginDetail.visibility = View.GONE
        binding!!.llWechatLoginDetail.visibility = View.GONE
        binding!!.llSmsLoginDetail.visibility = View.GONE
        updateLoginActionButtons(3)
    }

    private fun hideUsernameLoginDetail() {
        binding!!.llUsernameLoginDetail.visibility = View.GONE
    }

    // 检查网络权限
    private fun checkNetworkPermission() {
    }

    // 检查位置权限
    private fun checkLocationPermission() {
    }

    /**
     * Runs each time agreement is confirmed, whether from the checkbox, isPolicyAgreed or the
     * dialog. Each step therefore runs again on every confirmation: WeChatManager.init is called
     * again, getCustomDeviceId returns early once deviceID is set, and the SDK is only initialised
     * while isInitSuccess is false.
     */
    private fun pushInitPrivacy() {
        // Returns unless privacy is stored as a positive value, so calling this before agreement
        // does nothing.
        if ((cache.privacy ?: 0) <= 0) return
        // A true result forces SMS mode and ticks the box. A toast tells the user that only SMS
        // login is supported.
        flagHM = ComprehensiveZhuoyitongDetector.isRunningInISuladContainer()
        if (flagHM) {
            ToastUtil.warning(this, "鸿蒙系统仅支持短信登录")
            switchLoginMode(2)
            setPolicyCheckbox(true)
        }
        // Saved before the delayed getCustomDeviceId call below, which reads the flag back from
        // the cache to decide on the _HM suffix.
        cache.flagHM = flagHM

        WeChatManager.getInstance().init(this, APPUtils.WECHAT_APP_ID)

        // 获取设备ID
        Handler(Looper.getMainLooper()).postDelayed({
            getCustomDeviceId()
        }, 500)

        if (!JVerificationInterface.isInitSuccess()) {
            try {
                JVerificationInterface.init(this, 10000, object : RequestCallback<String> {
                    override fun onResult(code: Int, result: String?) {
                        Log.d(TAG, "[JVerify init] code=$code")
                        // Codes 0 and 8000 lead straight to a prefetch. Codes 8004, 8006 and 8007
                        // are only logged, with no retry. Any other code gets one retry 3 seconds
                        // later if init still has not succeeded, and that retry is not retried
                        // itself.
                        when (code) {
                            0, 8000 -> {
                                preloadPhoneNumber()
                            }
                            8004, 8006, 8007 -> {
                                val errorMsg = getInitErrorMessage(code, result)
                                Log.d(TAG, "极光SDK初始化失败（配置问题）: $errorMsg")
                            }
                            else -> {
                                Log.d(TAG, "极光SDK初始化失败，将在3秒后重试: code=$code")
                                Handler(Looper.getMainLooper()).postDelayed({
                                    if (!JVerificationInterface.isInitSuccess()) {
                                        try {
                                            JVerificationInterface.init(this@LoginActivity, 10000, object : RequestCallback<String> {
                                                override fun onResult(code: Int, result: String?) {
                                                    if (code == 0 || code == 8000) {
                                                        Log.d(TAG, "极光SDK初始化重试成功")
                                                        preloadPhoneNumber()
                                                    } else {
                                                        Log.d(TAG, "极光SDK初始化重试失败 code=$code")
                                                    }
                                                }
                                            })
                                        } catch (e: Exception) {
                                        }
                                    }
                                }, 3000)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Central mode switch. Position 1 is an action, not a state: it checks agreement and starts
     * WeChat login without changing selectedPosition, so the screen stays in its current mode.
     * Choosing the current position again does nothing. Positions other than 0, 2 and 3 change no
     * panel but still update the title, icons and buttons.
     */
    private fun switchLoginMode(position: Int) {
        if (position == 1) {
            if (!isPolicyAgreed()) {
                showPolicyRequiredDialog()
                return
            }
            performWechatLogin()
            return
        }
        if (position == selectedPosition) return

        selectedPosition = position

        when (position) {
            0 -> {
                showOneKeyLoginDetail()
                hideWechatLoginDetail()
                hideSmsLoginDetail()
                hideUsernameLoginDetail()
            }
            2 -> {
                hideOneKeyLoginDetail()
                hideWechatLoginDetail()
                showSmsLoginDetail()
                hideUsernameLoginDetail()
            }
            3 -> {
                hideOneKeyLoginDetail()
                hideWechatLoginDetail()
                hideSmsLoginDetail()
                showUsernameLoginDetail()
            }
        }

        // These three calls derive everything from selectedPosition, so the icon taps in
        // setupClickListeners stay consistent with what is drawn.
        updateLoginTitle(selectedPosition)
        updateOtherLoginMethods(selectedPosition)
        updateLoginActionButtons(selectedPosition)
    }

    /**
     * Modes 0 and 2 show the auto-registration subtitle and set the header's bottom padding to 0.
     * Every other position hides the subtitle and uses the dimension as bottom padding, keeping
     * space under the title. Positions other than 2 and 3 show the mode 0 title.
     */
    private fun updateLoginTitle(position: Int) {
        binding!!.tvLoginTitle.text = when (position) {
            0 -> "快捷登录"
            2 -> "验证码登录"
            3 -> "密码登录"
            else -> "快捷登录"
        }
        val showSubtitle = position == 0 || position == 2
        binding!!.tvLoginSubtitle.visibility = if (showSubtitle) View.VISIBLE else View.GONE
        if (showSubtitle) {
            binding!!.tvLoginSubtitle.text = "未注册的手机号验证通过后将自动注册"
            binding!!.flLoginHeaderBg.setPadding(
                binding!!.flLoginHeaderBg.paddingLeft,
                binding!!.flLoginHeaderBg.paddingTop,
                binding!!.flLoginHeaderBg.paddingRight,
                0
            )
        } else {
            val bottomPadding = resources.getDimensionPixelSize(R.dimen.login_subtitle_margin_bottom)
            binding!!.flLoginHeaderBg.setPadding(
                binding!!.flLoginHeaderBg.paddingLeft,
                binding!!.flLoginHeaderBg.paddingTop,
                binding!!.flLoginHeaderBg.paddingRight,
                bottomPadding
            )
        }
    }

    /**
     * Shows only the action buttons of the given mode. The WeChat confirm button is left as the
     * layout sets it.
     */
    private fun updateLoginActionButtons(position: Int) {
        binding!!.btnOneKeyConfirm.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding!!.btnSwitchPhone.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding!!.btnSmsConfirm.visibility = if (position == 2) View.VISIBLE else View.GONE
        binding!!.btnUsernameLogin.visibility = if (position == 3) View.VISIBLE else View.GONE
    }

    /**
     * Lists the three modes offered besides the current one, in slot order. The else branch leaves
     * out WeChat and lists modes 0, 2 and 3.
     */
    private fun otherLoginMethodsFor(position: Int): List<OtherLoginMethod> {
        return when (position) {
            0 -> listOf(
                OtherLoginMethod(2, R.drawable.login_group_3_copy_1_2, "验证码登录"),
                OtherLoginMethod(3, R.drawable.login_group_3, "密码登录"),
                OtherLoginMethod(1, R.drawable.login_group_3_nwrqm0, "微信登录")
            )
            2 -> listOf(
                OtherLoginMethod(0, R.drawable.login_group_3_copy_1, "快捷登录"),
                OtherLoginMethod(1, R.drawable.login_group_3_nwrqm0, "微信登录"),
                OtherLoginMethod(3, R.drawable.login_group_3, "密码登录")
            )
            3 -> listOf(
                OtherLoginMethod(0, R.drawable.login_group_3_copy_1, "快捷登录"),
                OtherLoginMethod(2, R.drawable.login_group_3_copy_1_2, "验证码登录"),
                OtherLoginMethod(1, R.drawable.login_group_3_nwrqm0, "微信登录")
            )
            else -> listOf(
                OtherLoginMethod(0, R.drawable.login_group_3_copy_1, "快捷登录"),
                OtherLoginMethod(2, R.drawable.login_group_3_copy_1_2, "验证码登录"),
                OtherLoginMethod(3, R.drawable.login_group_3, "密码登录")
            )
        }
    }

    /**
     * Fills the three icon and label views from the list. Each list has three items, matching the
     * three slots.
     */
    private fun updateOtherLoginMethods(position: Int) {
        val items = otherLoginMethodsFor(position)
        val icons = listOf(binding!!.ivOtherLoginIcon1, binding!!.ivOtherLoginIcon2, binding!!.ivOtherLoginIcon3)
        val labels = listOf(binding!!.tvOtherLoginLabel1, binding!!.tvOtherLoginLabel2, binding!!.tvOtherLoginLabel3)
        items.forEachIndexed { index, item ->
            icons[index].setImageResource(item.iconRes)
            labels[index].text = item.label
        }
    }

    /**
     * Reads the original bottom padding once, outside the listener, so repeated inset passes do
     * not stack. With 16 px of padding and a 48 px navigation bar, every pass sets 64, rather than
     * 64 and then 112. requestApplyInsets triggers the first pass now.
     */
    private fun applyNavigationBarPadding(view: View) {
        val bottomPadding = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding + navInsets.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    // 设置一键登录授权页自定义UI
    private fun setCustomUIConfig() {
        // Applied just before loginAuth in performOneKeyLogin, so the authorisation page opens
        // with this background, number size and privacy state.
        val uiConfig = JVerifyUIConfig.Builder()
            .setAuthBGImgPath("main_bg")
            .setNumberSize(24)
            .setPrivacyState(true)
            .build()
        JVerificationInterface.setCustomUIWithConfig(uiConfig)
    }

    /**
     * Reads the link from cache.apiConfig at tap time. An empty value only produces the toast in
     * openPolicyPage.
     */
    private fun showUserAgreementNew() {
        val url = cache.apiConfig.userAgreement
        openPolicyPage("用户协议", url)
    }

    private fun showPrivacyPolicyNew() {
        val url = cache.apiConfig.privacyPolicy
        openPolicyPage("隐私政策", url)
    }

    /**
     * Only checks that the phone number is non-empty. The button stays enabled while the request
     * runs. Success starts the countdown that disables it, and each failure path restores the
     * enabled state and label.
     */
    private fun getVerificationCode() {
        val phone = binding!!.etPhoneNumber.text.toString().trim()
        if (phone.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return
        }

        // 显示正在发送的提示
        Toast.makeText(this, "正在发送验证码到 $phone", Toast.LENGTH_SHORT).show()

        val baseUrl = AppCacheManager.getInstance(this).apiConfig.baseUrl
        // The phone and base URL produce the mobile, timestamp and signature values passed to
        // sendSms.
        val headers = SmsSignatureHelper.create(phone, baseUrl)
        val call = ApiClient.apiService.sendSms(headers.mobile, headers.timeStamp, headers.signature)

        call.enqueue(object : Callback<ApiResponse<String>> {
            override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                Toast.makeText(this@LoginActivity, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show()
                binding!!.btnGetCode.isEnabled = true
                binding!!.btnGetCode.text = "获取验证码"
            }

            override fun onResponse(call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>) {
                // A 2xx reply whose body code is not 0 still counts as a failure and shows the
                // server message.
                if (response.isSuccessful && response.body() != null) {
                    val apiResponse = response.body()!!
                    if (apiResponse.code == 0) {
                        Toast.makeText(this@LoginActivity, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show()
                        startCountDown()
                    } else {
                        Toast.makeText(this@LoginActivity, "发送验证码失败: ${apiResponse.message}", Toast.LENGTH_SHORT).show()
                        binding!!.btnGetCode.isEnabled = true
                        binding!!.btnGetCode.text = "获取验证码"
                    }
                } else {
                    Toast.makeText(this@LoginActivity, "发送验证码失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    binding!!.btnGetCode.isEnabled = true
                    binding!!.btnGetCode.text = "获取验证码"
                }
            }
        })
    }

    // 验证码倒计时
    private fun startCountDown() {
        binding!!.btnGetCode.isEnabled = false   // 禁用按钮

        countDownTimer = object : CountDownTimer(
            COUNTDOWN_TIME.toLong(),
            COUNTDOWN_INTERVAL.toLong()
        ) {
            // Integer division drops the fraction: 42,700 ms remaining shows 42秒后重发.
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                binding!!.btnGetCode.text = "${seconds}秒后重发"
            }

            override fun onFinish() {
                binding!!.btnGetCode.text = "获取验证码"
                binding!!.btnGetCode.isEnabled = true   // 启用按钮
            }
        }.start()
    }

    /**
     * Not a pure check. When the box is checked, it also stores privacy = 1 and runs
     * pushInitPrivacy again before returning true.
     */
    private fun isPolicyAgreed(): Boolean {
        val agreed = binding!!.cbAgreePolicy.isChecked
        if (agreed) {
            cache.privacy = 1
            pushInitPrivacy()
        }
        return agreed
    }

    /**
     * Changes only the visible state. setChecked does not fire the click listener, so callers
     * write cache.privacy themselves where needed.
     */
    private fun setPolicyCheckbox(agreed: Boolean) {
        binding!!.cbAgreePolicy.isChecked = agreed
    }

    /**
     * Also reached from the phone-binding dialog in proceedToMainActivity. It returns silently if
     * the SDK is not initialised and shows a toast if the environment cannot verify. Otherwise it
     * shows the progress dialog, applies the auth-page UI and calls loginAuth; the callback moves
     * to the UI thread before touching dialogs.
     */
    private fun performOneKeyLogin() {
        val isSdkReady = JVerificationInterface.isInitSuccess()
        Log.d(TAG, "极光SDK初始化状态: $isSdkReady")

        if (!isSdkReady) {
            return
        }

        val canUse = JVerificationInterface.checkVerifyEnable(this)
        Log.d(TAG, "一键登录支持状态: $canUse")
        if (!canUse) {
            Toast.makeText(this, "当前环境不支持一键登录", Toast.LENGTH_SHORT).show()
            return
        }

        showProgressDialog("登录中", "正在验证本机号码...")

        setCustomUIConfig()

        JVerificationInterface.loginAuth(this, true, { code, msg, operator, loginToken ->
            Log.d(TAG, "一键登录结束: code=$code, operator=$operator")
            runOnUiThread {
                dismissProgressDialog()
                if (code == 6000) {
                    // On code 6000 the value handed to loginOneKey is msg.
                    executeLoginWithJToken(msg!!)
                } else {
                    val errorMsg = getLoginErrorMessage(code, msg)
                    Log.d(TAG, "一键登录失败 code=$code: $errorMsg")

                    // A message containing timeout, or one of the listed codes, counts as a
                    // network problem and offers a switch to SMS mode. Anything else is shown in a
                    // long toast.
                    val isNetworkIssue = (msg != null && msg.contains("timeout")) ||
                        code == 2005 || code == 6002 || code == 6003 || code == 6004
                    if (isNetworkIssue) {
                        AlertDialog.Builder(this)
                            .setTitle("一键登录暂不可用")
                            .setMessage("""
                                一键登录需要使用移动数据网络（4G/5G），当前网络环境无法完成认证。

                                建议：
                                ① 关闭WiFi，使用手机流量
                                ② 或切换短信验证码登录
                            """.trimIndent())
                            .setPositiveButton("切换短信登录") { _, _ ->
                                switchLoginMode(2)
                            }
                            .setNegativeButton("我知道了", null)
                            .show()
                    } else {
                        Toast.makeText(this, "一键登录失败: $errorMsg", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }, object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String?) {
                // 授权页事件回调
            }
        })
    }

    /**
     * Only starts the WeChat request. The result comes back later as a broadcast or a new intent
     * to handleWeChatLoginResultFromIntent. The timestamp makes each attempt's state string
     * different.
     */
    private fun performWechatLogin() {
        val wxHelper = WeChatLoginHelper(this)

        if (!wxHelper.isWeChatInstalled()) {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(this, "正在跳转微信登录...", Toast.LENGTH_SHORT).show()
        val state = "wechat_login_state_${System.currentTimeMillis()}"
        wxHelper.performWeChatLogin(state)
    }

    /**
     * Sends the phone, the code, the device ID (empty if unset), the coordinates and a fixed 0. A
     * success needs a non-empty accessToken; the returned mobile is kept for a later WeChat step,
     * and proceedToMainActivity may still ask for WeChat binding.
     */
    private fun performSmsLogin() {
        val phone = binding!!.etPhoneNumber.text.toString().trim()
        val code = binding!!.etVerificationCode.text.toString().trim()

        if (phone.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return
        }

        if (code.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }

        showProgressDialog("验证码登录", "登录中...")

        val call = ApiClient.apiService.loginSMS(
            phone, code, deviceID ?: "", currentLon, currentLat, 0
        )

        call.enqueue(object : Callback<LoginResponse> {

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Log.d(TAG, "登录网络错误: ${t.message}")
                runOnUiThread {
                    dismissProgressDialog()
                    Toast.makeText(this@LoginActivity, "网络错误: ${t.message}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                runOnUiThread {
                    dismissProgressDialog()
                    if (response.isSuccessful && response.body() != null) {
                        loginResponse = response.body()
                        if (loginResponse!!.accessToken.isNullOrEmpty()) {
                            Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_LONG).show()
                        } else {
                            mobile = loginResponse!!.mobile ?: ""
                            proceedToMainActivity()
                        }
                    } else {
                        Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * Both fields are trimmed, so leading or trailing spaces in a password are dropped before
     * sending. A 401 reply is reported as a wrong username or password; other failures get a
     * generic message.
     */
    private fun performUsernameLogin() {
        val username = binding!!.etUsername.text.toString().trim()
        val password = binding!!.etPassword.text.toString().trim()

        if (username.isEmpty()) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show()
            return
        }

        if (password.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            return
        }

        showProgressDialog("用户名密码登录", "登录中...")

        val call = ApiClient.apiService.login(
            username, password, deviceID ?: "", currentLon, currentLat
        )

        call.enqueue(object : Callback<LoginResponse> {

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Log.d(TAG, "登录网络错误: ${t.message}")
                runOnUiThread {
                    dismissProgressDialog()
                    Toast.makeText(this@LoginActivity, "网络错误: ${t.message}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                runOnUiThread {
                    dismissProgressDialog()
                    if (response.isSuccessful && response.body() != null) {
                        loginResponse = response.body()
                        if (!loginResponse!!.accessToken.isNullOrEmpty()) {
                            proceedToMainActivity()
                        } else {
                            Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val msg = "服务器响应失败，响应码: ${response.code()}"
                        Log.d(TAG, msg)
                        val errorMsg = if (response.code() == 401) "用户名或密码错误" else "登录失败"
                        Toast.makeText(this@LoginActivity, errorMsg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * Called with the code returned by WeChat. It sends the mobile from any earlier phone login on
     * this screen, or an empty string if there was none.
     */
    private fun executeLoginWithWeChatCode(authCode: String) {
        showProgressDialog("微信登录", "正在登录...")

        val call = ApiClient.apiService.weLogin(authCode, mobile, deviceID ?: "", currentLon, currentLat)

        call.enqueue(object : Callback<LoginResponse> {

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful && response.body() != null) {
                    loginResponse = response.body()
                    // Kept for loginOneKey in case this account still has to verify a phone.
                    openID = loginResponse!!.openID ?: ""
                    if (loginResponse!!.accessToken.isNullOrEmpty()) {
                        Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_LONG).show()
                    } else {
                        proceedToMainActivity()
                    }
                } else {
                    val errorMsg = "WeLogin接口调用失败，错误码: ${response.code()}, 错误信息: ${response.message()}"
                    Log.d(TAG, errorMsg)
                    // Maps 401 and 400 to fixed messages; any other HTTP code is shown in the
                    // text.
                    val displayMsg = when (response.code()) {
                        401 -> "登录验证失败，请稍后重试"
                        400 -> "请求参数错误，请稍后重试"
                        else -> "微信登录失败，错误码: ${response.code()}"
                    }
                    Toast.makeText(this@LoginActivity, displayMsg, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                dismissProgressDialog()
                Toast.makeText(this@LoginActivity, "网络请求失败: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Listens for two app-specific actions built from APPLICATIONID. RECEIVER_NOT_EXPORTED keeps
     * out broadcasts from other apps. A logged-in broadcast closes this screen; a logged-out one
     * is ignored.
     */
    @SuppressLint("NewApi")
    private fun initBroadcastReceiver() {
        loginStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    APPUtils.APPLICATIONID + ".LOGIN_STATUS_CHANGED" -> {
                        val isLoggedIn = intent.getBooleanExtra("is_logged_in", false)
                        if (isLoggedIn) {
                            Log.d(TAG, "收到登录状态变化广播，已登录，直接关闭登录页面")
                            finish()
                        }
                    }

                    APPUtils.APPLICATIONID + ".WECHAT_LOGIN_RESULT" -> {
                        handleWeChatLoginResultFromIntent(intent)
                    }
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction(APPUtils.APPLICATIONID + ".WECHAT_LOGIN_RESULT")
            addAction(APPUtils.APPLICATIONID + ".LOGIN_STATUS_CHANGED")
        }

        registerReceiver(loginStatusReceiver, filter, RECEIVER_NOT_EXPORTED)
        Log.d(TAG, "广播接收器注册完成")
    }

    /**
     * Checks the extras in a fixed order (success, cancel, error) and acts on the first one
     * present. A success extra set to false does nothing. A true one without an auth code shows a
     * toast instead of calling the server.
     */
    private fun handleWeChatLoginResultFromIntent(intent: Intent) {
        when {
            intent.hasExtra("wechat_login_success") -> {
                val success = intent.getBooleanExtra("wechat_login_success", false)
                if (success) {
                    val authCode = intent.getStringExtra("wechat_auth_code")
                    if (authCode.isNullOrEmpty()) {
                        Toast.makeText(this, "微信登录失败: 未获取到授权码", Toast.LENGTH_SHORT).show()
                    } else {
                        executeLoginWithWeChatCode(authCode)
                    }
                }
            }

            intent.hasExtra("wechat_login_cancel") -> {
                Toast.makeText(this, "用户取消微信登录", Toast.LENGTH_SHORT).show()
            }

            intent.hasExtra("wechat_login_error") -> {
                val errorCode = intent.getIntExtra("wechat_error_code", -1)
                val errorMessage = intent.getStringExtra("wechat_error_message")
                val detailedMsg = "微信登录失败: $errorMessage (错误码: $errorCode)"
                Toast.makeText(this, detailedMsg, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Uses the SDK's message when there is one; when it is null, falls back to a text that
     * includes the code.
     */
    private fun getLoginErrorMessage(code: Int, message: String?): String {
        return message ?: "未知错误($code)"
    }

    /**
     * Returns fixed texts for the listed codes, otherwise the given message or a fallback with the
     * code. The init callback only calls it for 8004, 8006 and 8007.
     */
    private fun getInitErrorMessage(code: Int, message: String?): String {
        return when (code) {
            8001 -> "网络异常"
            8002 -> "运营商配置无效(carrier config invalid)"
            8003 -> "超时"
            8004 -> "运营商不支持或应用签名/包名无效"
            8005 -> "未知错误"
            8006 -> "AppKey无效"
            8007 -> "包名不匹配"
            2017 -> "运营商配置无效(carrier config invalid) - 请检查：\n1. 是否使用移动数据网络\n2. SIM卡是否正常\n3. 运营商是否支持\n4. AppKey配置是否正确"
            else -> message ?: "未知错误($code)"
        }
    }

    private fun checkAppKeyConfiguration(): Boolean {
        Log.d(TAG, "检查AppKey配置...")
        return true
    }

    /**
     * Bottom sheet that asks for agreement. A dialog that is already showing blocks a second one.
     * Agreeing ticks the box, stores privacy and starts set-up, but does not resume the login that
     * was tapped; the toast asks the user to tap again.
     */
    private fun showPolicyRequiredDialog() {
        // Prevent duplicate dialogs
        policyRequiredDialog?.let { if (it.isShowing) return }

        val builder = AlertDialog.Builder(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement_confirm, null)
        builder.setView(view)

        policyRequiredDialog = builder.create()

        // Set up views
        val tvAgreementTitle = view.findViewById<TextView>(R.id.tv_agreement_title)
        tvAgreementTitle?.text = "阅读并同意以下协议"

        try {
            val tvAgreementMessage = view.findViewById<TextView>(R.id.tv_agreement_message)
            if (tvAgreementMessage != null) {
                val fullText = getString(R.string.login_policy_required_message)
                val spannableString = SpannableString(fullText)
                applyPolicyLinkSpans(spannableString, fullText)
                tvAgreementMessage.text = spannableString
                tvAgreementMessage.movementMethod = LinkMovementMethod.getInstance()
                tvAgreementMessage.highlightColor = Color.TRANSPARENT
            }

        } catch (e: Exception) {
            // 协议文案设置失败时保持默认文案
        }

        // Set up button click listeners
        view.findViewById<TextView>(R.id.btn_disagree)?.setOnClickListener {
            policyRequiredDialog?.dismiss()
        }

        // Same three steps as a checkbox tap, done here because setPolicyCheckbox alone does not
        // fire the checkbox's click listener.
        view.findViewById<TextView>(R.id.btn_agree_continue)?.setOnClickListener {
            // Check the checkbox and continue
            setPolicyCheckbox(true)
            cache.privacy = 1
            pushInitPrivacy()
            policyRequiredDialog?.dismiss()
            Toast.makeText(this, "已同意协议，请再次点击登录", Toast.LENGTH_SHORT).show()
        }

        // Handle dialog dismiss
        policyRequiredDialog?.setOnDismissListener {
            policyRequiredDialog = null
        }

        policyRequiredDialog?.setCancelable(true)
        policyRequiredDialog?.setCanceledOnTouchOutside(true)

        policyRequiredDialog?.show()

        // Set dialog window size
        policyRequiredDialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Cannot be cancelled, so it stays until dismissProgressDialog runs. The new dialog replaces
     * the stored reference.
     */
    private fun showProgressDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)

        progressDialog = builder.create()
        progressDialog?.show()
    }

    private fun dismissProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun showWeChatBindPromptDialog() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_wechat_bind_prompt, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, WeChatAuthActivity::class.java))
        }
        dialog.show()
    }

    /**
     * Final step of every login. With a token present, it checks the phone first and then the
     * WeChat link. A response with no mobile prompts one-tap verification, which sends the stored
     * openID. One with a mobile but no openID prompts WeChat login, which sends the stored mobile.
     * Neither dialog can be cancelled, and only when both values exist is the session saved.
     */
    private fun proceedToMainActivity() {
        if (loginResponse == null) return

        if (loginResponse!!.accessToken.isNullOrEmpty()) {
            Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show()
            return
        }

        // Example: a WeChat login that returns an openID but no mobile takes the first branch; a
        // later one-tap login that returns both values then reaches the else branch.
        val needPhoneBinding = loginResponse!!.mobile.isNullOrEmpty()
        val needWeChatBinding = loginResponse!!.openID.isNullOrEmpty()

        when {
            needPhoneBinding -> {
                AlertDialog.Builder(this)
                    .setTitle("需要绑定手机号")
                    .setMessage("微信登录成功！\n\n请完成手机号验证，完成账号绑定。")
                    .setPositiveButton("立即验证手机号") { _, _ -> performOneKeyLogin() }
                    .setCancelable(false)
                    .show()
            }

            needWeChatBinding -> {
                AlertDialog.Builder(this)
                    .setTitle("需要绑定微信")
                    .setMessage("手机号验证成功！\n\n请绑定微信账号完成登录。")
                    .setPositiveButton("立即绑定微信") { _, _ -> performWechatLogin() }
                    .setCancelable(false)
                    .show()
            }

            else -> {
                // The token, mobile, IDs and expiry are written to the cache before MainActivity
                // starts. User and hot data are then fetched, and this screen finishes.
                with(cache) {
                    setToken(loginResponse!!.accessToken)
                    setMobile(loginResponse!!.mobile)
                    setUserID(loginResponse!!.userID)
                    setExchangeID(loginResponse!!.exchangeID)
                    setTokenExpire(loginResponse!!.expires)
                }

                // Only used for the log line. The expiry is formatted in the Asia/Shanghai zone,
                // whatever the device's zone is.
                val expireStr = if (loginResponse!!.expires != null) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }
                        .format(loginResponse!!.expires!!) ?: "null"
                } else {
                    "null"
                }
                Log.d(TAG, "过期时间: $expireStr")
                cache.fetchUser(0)
                cache.fetchHots()
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Exchanges the one-tap token. It sends the openID from an earlier WeChat login, or an empty
     * string, and keeps the returned mobile for a later WeChat step.
     */
    private fun executeLoginWithJToken(loginToken: String) {
        val call = ApiClient.apiService.loginOneKey(loginToken, openID, deviceID ?: "", currentLon, currentLat)

        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                runOnUiThread {
                    dismissProgressDialog()
                    if (response.isSuccessful && response.body() != null) {
                        loginResponse = response.body()
                        mobile = loginResponse!!.mobile ?: ""

                        if (!loginResponse!!.accessToken.isNullOrEmpty()) {
                            proceedToMainActivity()
                        } else {
                            Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val errorMsg = "Login2接口调用失败，响应码: ${response.code()}"
                        Log.d(TAG, errorMsg)
                        Toast.makeText(this@LoginActivity, "登录失败: 服务器响应异常(${response.code()})", Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                runOnUiThread {
                    dismissProgressDialog()
                    Toast.makeText(this@LoginActivity, "网络错误: ${t.message}", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Builds the ID at most once per activity. It reuses the cached base if one exists; otherwise
     * it creates a random UUID, saves it and uses it.
     */
    private fun getCustomDeviceId() {
        if (!deviceID.isNullOrEmpty()) {
            return
        }
        // 获取设备ID基础部分（android_uuid 或 android_uuid_HM）
        try {
            flagHM = cache.flagHM
            val deviceIdBase = try {
                // A read error is treated the same as a missing base, which leads to a new UUID.
                cache.get(CACHE_KEY_DEVICE_ID_BASE, AppCacheManager.CacheType.STRING, String::class.java) ?: ""
            } catch (e: Exception) {
                ""
            }

            if (deviceIdBase.isNotEmpty()) {
                deviceID = applyHmSuffix(deviceIdBase)
                return
            }

            // 首次登录，生成新的uuid并缓存
            val newUuid = UUID.randomUUID().toString()
            cache.save(CACHE_KEY_DEVICE_ID_BASE, newUuid, AppCacheManager.CacheType.STRING)
            deviceID = applyHmSuffix(newUuid)
        } catch (e: Exception) {
            Log.d(TAG, "获取设备ID失败: ${e.message}")
            deviceID = null
        }
    }

    /**
     * Example: base abc gives android_abc, or android_abc_HM when flagHM is true.
     */
    private fun applyHmSuffix(base: String): String {
        return StringBuilder().apply {
            append("android_")
            append(base)
            if (flagHM) append("_HM")
        }.toString()
    }

    /**
     * Tries the prefetch each time the screen comes back. The gates in preloadPhoneNumber stop it
     * before agreement or within the cooldown.
     */
    override fun onResume() {
        super.onResume()
        preloadPhoneNumber()
    }

    /**
     * Detaches the keyboard listener, unregisters the receiver and cancels the countdown so none
     * of them outlive the screen.
     */
    override fun onDestroy() {
        keyboardLayoutListener?.let { listener ->
            val observer = binding?.root?.viewTreeObserver
            observer?.removeOnGlobalLayoutListener(listener)
        }
        keyboardLayoutListener = null
        super.onDestroy()

        loginStatusReceiver?.let {
            unregisterReceiver(it)
        }

        executorService?.shutdown()
        countDownTimer?.cancel()
    }

    companion object {
        private const val TAG = "LoginActivity"
        /**
         * Minimum gap between the end of one prefetch and the start of the next.
         */
        private const val PRELOGIN_COOLDOWN_MS = 10_000L
        /**
         * The hex literal is a Long in Kotlin because it exceeds Int.MAX_VALUE. toInt keeps the
         * same 32 bits as an ARGB colour int.
         */
        private const val POLICY_LINK_COLOR = 0xFF3B78E7.toInt()
    }
}
