/*
 * Shows the signed-in user's profile page. It displays the name, masked phone, membership level,
 * points, red packets, check-in days and counselor row, plus a grid of entries that each open
 * another screen or web page. Views are taken from the binding once in initView, and the user
 * starts from AppCacheManager. The user is reloaded from the network on every onResume,
 * pull-to-refresh, swipe-down gesture or refreshData call, and a successful response is written
 * back to the cache before refreshPage renders it. Most entries read cache.user when tapped and
 * stop with an info toast while shopID is 0, and logout clears the cache and restarts at the login
 * screen.
 */
package com.talvatec.live.fragment.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.talvatec.live.R
import com.talvatec.live.activity.home.JDWebviewActivity
import com.talvatec.live.activity.mine.AboutUsActivity
import com.talvatec.live.activity.mine.DedicatedCounselorActivity
import com.talvatec.live.activity.mine.FeedbackActivity
import com.talvatec.live.activity.mine.LoginActivity
import com.talvatec.live.activity.mine.PersonCodeDialog
import com.talvatec.live.activity.mine.QualificationCertificateActivity
import com.talvatec.live.activity.mine.RedPacketsActivity
import com.talvatec.live.activity.mine.RedPacketsActivity2
import com.talvatec.live.activity.mine.SettingsActivity
import com.talvatec.live.base.BaseFragment
import com.talvatec.live.cache.AppCacheManager
import com.talvatec.live.databinding.FragmentProfileBinding
import com.talvatec.live.model.UserInfo
import com.talvatec.live.network.ApiClient
import com.talvatec.live.util.AiCustomerServiceHelper
import com.talvatec.live.util.FontScaleCompat
import com.talvatec.live.util.PxHelper
import com.talvatec.live.util.applyAppRefreshStyle
import com.talvatec.live.util.ToastUtil
import com.talvatec.live.utils.GestureNavigationManager
import com.talvatec.live.utils.H5PageNavigator
import com.talvatec.live.utils.ThemeManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnSwipeListener so the GestureNavigationManager attached at the end of initView can
 * deliver swipe directions to the on* callbacks below.
 */
class ProfileFragment : BaseFragment<FragmentProfileBinding>(), GestureNavigationManager.OnSwipeListener {

    /**
     * Assigned from the cache in initView and onResume before anything reads it, replaced by each
     * successful network response, and the only source that refreshPage renders.
     */
    private lateinit var userInfo: UserInfo

    // 个人信息相关视图
    private lateinit var tvUsername: TextView
    private lateinit var tvVipLevel: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvCheckinStreak: TextView
    private lateinit var tvCheckinStatus: TextView
    private lateinit var tvCheckinReward: TextView
    private lateinit var tvPointsCount: TextView
    private lateinit var tvRedPacketsCount: TextView
    private lateinit var ivAvatar: ImageView
    private lateinit var ivSettings: ImageView
    private lateinit var llSettingsEntry: View
    private lateinit var llPointsMall: View

    // 功能入口相关视图
    private lateinit var llCheckinGift: View
    private lateinit var llMyPoints: View
    private lateinit var llMyRedPackets: View
    private lateinit var llPersonalInfo: View
    private lateinit var llFeedback: View
    private lateinit var llDedicatedCounselor: View
    private lateinit var llQualificationCertificate: View
    private lateinit var llAboutUs: View
    private lateinit var ll400phone: View
    private lateinit var llCustomerService: View
    private lateinit var llPersonCode: View
    private lateinit var flPersonCodeSlot: View
    private lateinit var viewPersonCodeSlotPlaceholder: View
    private lateinit var viewMoreServicesRow2EndSpacer: View

    /**
     * Lazy because requireContext() throws until the fragment is attached; its first use is in
     * initView, after attachment.
     */
    private val cache: AppCacheManager by lazy { AppCacheManager.getInstance(requireContext()) }

    private lateinit var llInstructor: LinearLayout
    private lateinit var tvCounselorName: TextView
    private lateinit var tvCounselorPhone: TextView
    private lateinit var btnContactCounselor: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Copied from the cache in initView; loadUserStatus reads cache.token directly, so a token
     * replaced in the cache later still reaches the request.
     */
    private var token: String = ""

    companion object {
        const val TAG = "ProfileFragment"
    }

    override fun getLayoutRes(): Int = R.layout.fragment_profile

    /**
     * Views are assigned before setupClickListeners and before any refreshPage call, because both
     * use these lateinit fields directly.
     */
    override fun initView() {
        token = cache.token
        userInfo = cache.user

        // 初始化视图
        tvUsername = binding!!.tvUsername
        tvVipLevel = binding!!.tvVipLevel
        tvPhoneNumber = binding!!.tvPhoneNumber
        tvCheckinStreak = binding!!.tvCheckinStreak
        tvCheckinStatus = binding!!.tvCheckinStatus
        tvCheckinReward = binding!!.tvCheckinReward
        tvPointsCount = binding!!.tvPointsCount
        tvRedPacketsCount = binding!!.tvRedPacketsCount
        ivAvatar = binding!!.ivAvatar
        ivSettings = binding!!.ivSettings
        llSettingsEntry = binding!!.llSettingsEntry
        llPointsMall = binding!!.llPointsMall

        // 初始化功能入口相关视图
        llCheckinGift = binding!!.llCheckinGift
        llMyPoints = binding!!.llMyPoints
        llMyRedPackets = binding!!.llMyRedPackets
        llPersonalInfo = binding!!.llPersonalInfo
        llFeedback = binding!!.llFeedback
        llDedicatedCounselor = binding!!.llDedicatedCounselor
        llQualificationCertificate = binding!!.llQualificationCertificate
        llAboutUs = binding!!.llAboutUs
        ll400phone = binding!!.ll400Phone
        llCustomerService = binding!!.llCustomerService
        llPersonCode = binding!!.llPersonCode
        viewMoreServicesRow2EndSpacer = binding!!.viewMoreServicesRow2EndSpacer

        // 初始化专属辅导员相关视图
        llInstructor = binding!!.llInstructor
        tvCounselorName = binding!!.tvCounselorName
        tvCounselorPhone = binding!!.tvCounselorPhone
        btnContactCounselor = binding!!.btnContactCounselor
        swipeRefreshLayout = binding!!.swipeRefreshProfile

        setupPageBackground()

        // 设置下拉刷新
        setupSwipeRefresh()

        // 设置点击监听器
        setupClickListeners()

        // 下拉手势交给 onSwipeDown 等回调
        GestureNavigationManager(requireContext(), this).attach(binding!!.root.findViewById(R.id.nested_scroll_profile))
    }

    /**
     * Runs on first display and on every return from a screen this page opened, so theme, user and
     * API config are reread each time; the page text only changes once loadUserStatus gets a
     * successful response.
     */
    override fun onResume() {
        super.onResume()
        // 每次页面重新可见时刷新数据
        userInfo = cache.user
        setupPageBackground()
        loadUserStatus()
        cache.fetchApiConfig("")
    }

    /**
     * Creates a fresh ThemeManager and replaces the header drawable, so repeated calls simply swap
     * in the gradient of whatever theme is current.
     */
    private fun setupPageBackground() {
        // 头部背景取当前主题的渐变
        val themeManager = ThemeManager(requireContext())
        binding!!.root.findViewById<View>(R.id.layout_header).background =
            themeManager.createGradientBackground(themeManager.getCurrentTheme())
    }

    override fun initData() {
    }

    /**
     * Asynchronous: the token goes in a Bearer header, and Retrofit runs the callback on the
     * Android main thread, so views can be touched inside it. A failed call, non-2xx status or
     * empty body changes nothing, and the previous render stays.
     */
    private fun loadUserStatus() {
        ApiClient.getApiService()
            .getUserInfo("Bearer ${cache.token}")
            .enqueue(object : Callback<UserInfo> {
                override fun onResponse(call: Call<UserInfo>, response: Response<UserInfo>) {
                    // 若Fragment未添加到Activity或视图已销毁，则跳过UI更新
                    if (!isAdded || view == null) return

                    // Both checks matter: body() is null for error responses, and a 2xx response
                    // may still carry no body.
                    if (response.isSuccessful && response.body() != null) {
                        userInfo = response.body()!!
                        // The cache is written before rendering so the click handlers, which read
                        // cache.user, act on the same user the screen shows.
                        cache.user = userInfo
                        refreshPage()
                    }
                }

                override fun onFailure(call: Call<UserInfo>, t: Throwable) {
                }
            })
    }

    /**
     * The isRefreshing guard blocks a second delayed reload while one is pending. Setting
     * isRefreshing in code does not fire the OnRefreshListener, so refreshUserData runs once per
     * gesture.
     */
    override fun onSwipeDown() {
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = true
            refreshUserData()
        }
    }

    /**
     * The other three directions only show a short toast naming the direction.
     */
    override fun onSwipeUp() {
        Toast.makeText(requireContext(), "向上滑动", Toast.LENGTH_SHORT).show()
    }

    override fun onSwipeLeft() {
        Toast.makeText(requireContext(), "向左滑动", Toast.LENGTH_SHORT).show()
    }

    override fun onSwipeRight() {
        Toast.makeText(requireContext(), "向右滑动", Toast.LENGTH_SHORT).show()
    }

    /**
     * Nothing runs until the positive button is pressed; the negative button has no listener and
     * just dismisses the dialog.
     */
    private fun logout() {
        AlertDialog.Builder(requireContext())
            .setTitle("退出登录")
            .setMessage("确定要退出登录吗？")
            .setPositiveButton("确定") { _, _ ->

                cache.clearAllCache()
                cleanJVerificationState()

                // 恢复字号缩放因子
                FontScaleCompat.restore(requireContext())

                Toast.makeText(requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()

                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
                // return here. The cache is already cleared at this point, so the login screen
                // starts with no stored user or token.
                val intent = Intent(requireContext(), LoginActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                startActivity(intent)
                activity?.finish()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 刷新页面数据
     * 更新用户信息显示
     */
    private fun refreshPage() {
        // Guarded again here because it is reached from network callbacks, and the lateinit views
        // belong to a view that may already be destroyed.
        if (!isAdded || view == null) return

        // 更新用户名显示
        val displayName = userInfo.nickname.takeIf { it.isNotEmpty() } ?: "用户"
        // An empty nickname falls back to the fixed default name.
        tvUsername.text = displayName

        // 更新手机号显示（脱敏处理）
        val maskedPhone = maskPhoneNumber(userInfo.mobile)
        // For example "13812345678" becomes "138****5678"; shorter numbers are shown as they are.
        tvPhoneNumber.text = maskedPhone
        tvPhoneNumber.visibility = View.VISIBLE

        // 更新VIP等级
        tvVipLevel.text = userInfo.membershipLevel

        // 更新积分
        val pointsFormatted = String.format("%,d", userInfo.pointsRemaining)
        // "%,d" groups digits with the default locale's separator, e.g. 1234567 becomes
        // "1,234,567" in an English locale.
        tvPointsCount.text = pointsFormatted

        // 更新红包数量
        tvRedPacketsCount.text = userInfo.redPackets.toString()

        // 更新签到信息（从userInfo模型获取真实数据）
        tvCheckinStreak.text = "累计签到 ${userInfo.checkinDays} 天，赶快来签到吧！"
        tvCheckinStatus.text = "签到"

        // 更新专属辅导员/未绑定状态
        val phone = userInfo.instructorMobile
        // maskPhoneNumber passes null through and takeIf turns "" into null, so both null and
        // empty numbers show "--".
        val maskedCounselorPhone = maskPhoneNumber(phone)?.takeIf { it.isNotEmpty() } ?: "--"
        tvCounselorPhone.text = maskedCounselorPhone
        llDedicatedCounselor.visibility = View.VISIBLE
        tvCounselorName.text = "我的专属辅导员"
        // userType 2 hides the contact button here and shows the person-code entry at the end of
        // this method; both read this one flag.
        val isDaozhu = userInfo.userType == 2
        btnContactCounselor.visibility = if (isDaozhu) View.GONE else View.VISIBLE
        viewMoreServicesRow2EndSpacer.visibility = View.VISIBLE

        // 更新头像
        if (userInfo.avatar.isNotEmpty()) {
            // Padding is cleared only when a real avatar is loaded, so the picture fills the view;
            // with an empty avatar the view keeps its layout padding and image.
            ivAvatar.setPadding(0, 0, 0, 0)
            // The Glide request is bound to the view's lifecycle, decodes at 60 dp converted to
            // pixels, and crops the result to a circle.
            Glide.with(ivAvatar)
                .load(userInfo.avatar)
                .override(PxHelper.dpToPx(ivAvatar.context, 60))
                .circleCrop()
                .into(ivAvatar)
        }

        ll400phone.visibility = View.VISIBLE
        llInstructor.visibility = View.GONE

        // The listener is set again on every refresh, but setOnClickListener replaces the old one,
        // so handlers do not stack.
        if (userInfo.serviceUrl.isNotEmpty()) {
            llCustomerService.visibility = View.VISIBLE

            llCustomerService.setOnClickListener {
                openAiCustomerService()
            }
        } else {
            llCustomerService.visibility = View.GONE
        }

        llPersonCode.visibility = if (isDaozhu) View.VISIBLE else View.GONE
    }

    private fun openAiCustomerService() {
        AiCustomerServiceHelper.open(this)
    }

    /**
     * For strings of 11 or more characters, keeps the first three and everything from index 7 on,
     * with indices 3–6 replaced by four stars. Null or shorter input is returned unchanged.
     */
    private fun maskPhoneNumber(phone: String?): String? {
        return if (phone != null && phone.length >= 11) {
            val start = phone.substring(0, 3)
            val end = phone.substring(7)
            "${start}****${end}"
        } else {
            phone
        }
    }

    /**
     * After a fixed 1000 ms delay, this starts the request, stops the spinner and shows the toast
     * all at once; the page itself updates later, when the response arrives. The posted runnable
     * rechecks isAdded and view because the fragment may be gone by then.
     */
    private fun refreshUserData() {
        // 延迟后重新加载用户数据并结束刷新状态
        swipeRefreshLayout.postDelayed({
            if (!isAdded || view == null) return@postDelayed
            loadUserStatus()
            swipeRefreshLayout.isRefreshing = false
            Toast.makeText(requireContext(), "数据已刷新", Toast.LENGTH_SHORT).show()
        }, 1000)
    }

    /**
     * Pull-to-refresh and the swipe-down callback share refreshUserData; here the layout sets its
     * own refreshing state before calling the listener.
     */
    private fun setupSwipeRefresh() {
        swipeRefreshLayout.applyAppRefreshStyle()

        swipeRefreshLayout.setOnRefreshListener {
            refreshUserData()
        }
    }

    /**
     * Gated handlers read cache.user when tapped, not the userInfo field, so they follow whatever
     * user was cached most recently.
     */
    private fun setupClickListeners() {
        val goSettingsCenter: () -> Unit = {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }
        llSettingsEntry.setOnClickListener { goSettingsCenter() }
        ivSettings.setOnClickListener { goSettingsCenter() }

        val openCheckinGift: () -> Unit = {
            if (cache.user.shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
            } else {
                H5PageNavigator.openCheckIn(requireContext())
            }
        }
        llCheckinGift.setOnClickListener { openCheckinGift() }
        val openMyPoints: () -> Unit = {
            if (cache.user.shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
            } else {
                H5PageNavigator.openPoints(requireContext())
            }
        }
        llMyPoints.setOnClickListener { openMyPoints() }
        llPointsMall.setOnClickListener {
            if (cache.user.shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            val intent = Intent(requireContext(), JDWebviewActivity::class.java)
            startActivity(intent)
        }
        llMyRedPackets.setOnClickListener {
            if (cache.user.shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            // cache.flagHM decides which of the two red-packet activities opens.
            val intent = if (cache.flagHM) {
                Intent(requireContext(), RedPacketsActivity2::class.java)
            } else {
                Intent(requireContext(), RedPacketsActivity::class.java)
            }
            startActivity(intent)
        }
        llPersonalInfo.setOnClickListener {
            if (cache.user.shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            H5PageNavigator.openUserInfo(requireContext())
        }
        // Feedback, About Us, Settings and the person-code entry open without the shopID check.
        llFeedback.setOnClickListener {
            val intent = Intent(requireContext(), FeedbackActivity::class.java)
            startActivity(intent)
        }

        // 打开辅导员页面（或未绑定提示）
        val openInstructor = { openDedicatedCounselorPage() }
        llDedicatedCounselor.setOnClickListener { openInstructor() }
        binding!!.ivCounselorBanner.setOnClickListener { openInstructor() }
        tvCounselorName.setOnClickListener { openInstructor() }
        binding!!.tvCounselorTag.setOnClickListener { openInstructor() }
        binding!!.llCounselorPhoneRow.setOnClickListener { openInstructor() }
        btnContactCounselor.setOnClickListener { openInstructor() }

        // 点击资格证进入预览界面
        llQualificationCertificate.setOnClickListener {
            if (cache.user.shopID == 0) {
                ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
                return@setOnClickListener
            }
            val intent = Intent(requireContext(), QualificationCertificateActivity::class.java)
            startActivity(intent)
        }
        
        llAboutUs.setOnClickListener {
            val intent = Intent(requireContext(), AboutUsActivity::class.java)
            startActivity(intent)
        }
        
        // Hyphens are stripped, e.g. "400-123-4567" becomes "4001234567". ACTION_DIAL only opens
        // the dialer with the number filled in, so no call permission is needed.
        ll400phone.setOnClickListener {
            val servicePhone = cache.user.servicePhone
            if (servicePhone.isEmpty()) {
                ToastUtil.info(requireContext(), "暂无客服电话")
                return@setOnClickListener
            }
            
            val cleanPhoneNumber = servicePhone.replace("-", "")
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$cleanPhoneNumber")
            }
            startActivity(intent)
        }
        llPersonCode.setOnClickListener {
            val intent = Intent(requireContext(), PersonCodeDialog::class.java)
            startActivity(intent)
        }
    }

    private fun openDedicatedCounselorPage() {
        if (cache.user.shopID == 0) {
            ToastUtil.info(requireContext(), getString(R.string.not_binding_market_info))
            return
        }
        val intent = Intent(requireContext(), DedicatedCounselorActivity::class.java)
        startActivity(intent)
    }

    private fun cleanJVerificationState() {
    }

    /**
     * Unlike onResume, this reloads only the user, not the theme background or API config.
     */
    fun refreshData() {
        // A tab just added is not attached yet; its onResume loads the user instead.
        if (!isAdded) return
        loadUserStatus()
    }
}
