/*
 * Robolectric tests for the login screen that drive its one-tap, SMS, password and WeChat modes by
 * clicking the real views, then check toasts, dialogs, the next started screen and what the cache
 * holds. Each test calls open() first, which builds the activity, lets pending work finish and,
 * unless told otherwise, ticks the privacy box so the login buttons get past the consent gate.
 * Requests go to the test server inherited from AppTest, and settle() must follow every click that
 * makes one before its result is asserted. WeChat replies skip the real client and are delivered
 * straight to WXEntryActivity, so a test can script any result code.
 */
package com.talvatec.live.activity.mine

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.talvatec.live.AppTest
import com.talvatec.live.R
import com.talvatec.live.activity.home.HtmlContentActivity
import com.talvatec.live.activity.home.MainActivity
import com.talvatec.live.databinding.ActivityLoginBinding
import com.talvatec.live.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Every test starts from a fresh LoginActivity, so the lateinit activity is reassigned by each
 * open() call, including the second call in the WeChat binding test.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {

    private lateinit var activity: LoginActivity
    /**
     * The !! turns a missing binding into an immediate NullPointerException at the first view
     * access, not a null that fails later.
     */
    private val b: ActivityLoginBinding get() = activity.binding!!

    /**
     * setup() takes the activity through create, start and resume before the first settle. The box
     * is ticked by a click, not by setting it, so the screen's own checkbox handling runs, and a
     * second settle lets any work that click posts finish.
     */
    private fun open(consent: Boolean = true): LoginActivity {
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle()
        if (consent) b.cbAgreePolicy.performClick()
        settle()
        return activity
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next screen
     * started since the last call, or null when none was started.
     */
    private fun nextScreen(): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * The SMS panel is reached through the switch-phone button;
     * loginModesSwitchPanelsTitlesAndIcons shows the same button reopening it after a mode change.
     */
    private fun smsMode() {
        b.btnSwitchPhone.performClick()
    }

    @Test
    fun freshLaunchShowsQuickLoginWithoutConsent() {
        open(consent = false)
        assertEquals("快捷登录", b.tvLoginTitle.text.toString())
        assertFalse(b.cbAgreePolicy.isChecked)
        assertEquals(View.VISIBLE, b.llOneKeyLoginDetail.visibility)
    }

    @Test
    fun loginWithoutConsentAsksForItAndAgreeTicksTheBox() {
        open(consent = false)
        // With the box unticked, a login click opens the consent dialog and makes no request.
        b.btnOneKeyConfirm.performClick()
        assertTrue(dialogTexts().contains("阅读并同意以下协议"))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Disagree only closes the dialog; the box stays unticked, so the next click asks again.
        dialog.findViewById<View>(R.id.btn_disagree).performClick()
        assertFalse(dialog.isShowing)
        b.btnOneKeyConfirm.performClick()
        // Agreeing both ticks the box and stores privacy as 1, the value the home screen's scan
        // entry checks later.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree_continue).performClick()
        assertTrue(b.cbAgreePolicy.isChecked)
        assertEquals(1, cache.getPrivacy())
    }

    @Test
    fun policyLinksOpenTheConfiguredPages() {
        open(consent = false)
        // The text holds two clickable spans, the user agreement first and the privacy policy
        // second.
        val text = b.tvUserAgreement.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        spans[0].onClick(b.tvUserAgreement)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(HtmlContentActivity::class.java.name, page.component!!.className)
        assertEquals(server.url + "h5/agreement", page.getStringExtra("url"))
        // The link is emptied on the server and in the cached config, and the toast shows the span
        // reads the link at click time, not when the text was built.
        server.config().addProperty("privacyPolicy", "")
        cache.setApiConfig(cache.apiConfig.copy(privacyPolicy = ""))
        spans[1].onClick(b.tvUserAgreement)
        assertEquals("隐私政策链接为空", latestToast())
    }

    @Test
    fun smsCodeIsSentAndCountsDown() {
        open()
        smsMode()
        // An empty number is rejected on the device with a toast and no request.
        b.btnGetCode.performClick()
        assertEquals("请输入手机号", latestToast())
        // "123" passes the local check and reaches the server, whose reason is appended to the
        // failure toast; the button stays enabled so the user can try again.
        b.etPhoneNumber.setText("123")
        b.btnGetCode.performClick()
        settle()
        assertEquals("发送验证码失败: 手机号格式错误", latestToast())
        assertTrue(b.btnGetCode.isEnabled)
        b.etPhoneNumber.setText("13700137000")
        b.btnGetCode.performClick()
        settle()
        assertTrue(server.smsCodeOf("13700137000") != null)
        // After 1.1 s the button is disabled and its label counts down; another 60 s brings back
        // the idle label and enables it again.
        advance(Duration.ofMillis(1100))
        assertFalse(b.btnGetCode.isEnabled)
        assertTrue(b.btnGetCode.text.endsWith("秒后重发"))
        advance(Duration.ofSeconds(60))
        assertEquals("获取验证码", b.btnGetCode.text.toString())
        assertTrue(b.btnGetCode.isEnabled)
    }

    @Test
    fun smsLoginStoresTheSessionAndOpensMain() {
        open()
        smsMode()
        // Phone is checked before code, so each missing field gets its own toast in that order.
        b.btnSmsConfirm.performClick()
        assertEquals("请输入手机号", latestToast())
        b.etPhoneNumber.setText("13800138000")
        b.btnSmsConfirm.performClick()
        assertEquals("请输入验证码", latestToast())
        b.btnGetCode.performClick()
        settle()
        // A code the server did not send gets a plain login failure and no navigation.
        b.etVerificationCode.setText("000000")
        b.btnSmsConfirm.performClick()
        settle()
        assertEquals("登录失败", latestToast())
        b.etVerificationCode.setText(server.smsCodeOf("13800138000"))
        b.btnSmsConfirm.performClick()
        settle()
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertTrue(cache.getToken().isNotEmpty())
        assertEquals("13800138000", cache.getMobile())
        assertEquals(1001, cache.getUserID())
        assertEquals("EX1001", cache.getExchangeID())
        assertTrue(cache.isLogin())
        // One more settle lets the requests started after login finish, which fill in the user
        // profile and the hot list.
        settle()
        assertEquals("王小明", cache.getUser().nickname)
        assertTrue(cache.getHots().isNotEmpty())
    }

    @Test
    fun aNewMobileWithoutWeChatIsAskedToBindIt() {
        open()
        smsMode()
        b.etPhoneNumber.setText("13600136000")
        b.btnGetCode.performClick()
        settle()
        b.etVerificationCode.setText(server.smsCodeOf("13600136000"))
        b.btnSmsConfirm.performClick()
        settle()
        assertTrue(dialogTexts().contains("需要绑定微信"))
        assertNull(nextScreen())
    }

    @Test
    fun passwordLogin() {
        open()
        // On the one-tap screen the second slot is password login, as the labels asserted in
        // loginModesSwitchPanelsTitlesAndIcons show.
        b.llOtherLoginIcon2.performClick()
        assertEquals("密码登录", b.tvLoginTitle.text.toString())
        b.btnUsernameLogin.performClick()
        assertEquals("请输入用户名", latestToast())
        b.etUsername.setText("13800138000")
        b.btnUsernameLogin.performClick()
        assertEquals("请输入密码", latestToast())
        // A wrong password gets the server's error toast and nothing is stored.
        b.etPassword.setText("bad")
        b.btnUsernameLogin.performClick()
        settle()
        assertEquals("用户名或密码错误", latestToast())
        b.etPassword.setText("123456")
        b.btnUsernameLogin.performClick()
        settle()
        assertEquals(MainActivity::class.java.name, nextScreen())
    }

    @Test
    fun oneTapLoginThroughTheCarrier() {
        open()
        // Without the jverify.sim property the carrier path resolves to 13800138000, which the
        // mobile assertion expects.
        b.btnOneKeyConfirm.performClick()
        settle()
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals("13800138000", cache.getMobile())
    }

    @Test
    fun oneTapLoginOverWifiOffersSms() {
        open()
        // The active network is changed to Wi-Fi after the screen opened, so the one-tap click is
        // refused with a dialog whose positive button switches to SMS login.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        b.btnOneKeyConfirm.performClick()
        settle()
        assertTrue(dialogTexts().contains("一键登录暂不可用"))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        settle(2)
        assertEquals("验证码登录", b.tvLoginTitle.text.toString())
    }

    @Test
    fun weChatLogin() {
        open()
        b.llOtherLoginIcon3.performClick()
        // The click finds no WeChat client and only toasts, so each reply below is delivered
        // straight to WXEntryActivity.
        assertEquals("请先安装微信客户端", latestToast())
        deliverWeChatReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, WXEntryActivity::class.java)
        assertEquals("用户取消微信登录", latestToast())
        deliverWeChatReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED; errStr = "denied" }, WXEntryActivity::class.java)
        // The failure toast carries both the reply's errStr and its numeric code, -4 for
        // ERR_AUTH_DENIED.
        assertEquals("微信登录失败: denied (错误码: -4)", latestToast())
        // A WeChat account no phone is bound to yet is asked for one.
        deliverWeChatReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-new" }, WXEntryActivity::class.java)
        assertTrue(dialogTexts().contains("需要绑定手机号"))
        assertNull(nextScreen())
        // The code "wx-code-1001" belongs to a WeChat account already linked to user 1001, so
        // login goes straight to the main screen.
        deliverWeChatReply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1001" }, WXEntryActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals(1001, cache.getUserID())
    }

    @Test
    fun aWeChatAccountBoundToAPhoneStaysBound() {
        // A phone the server doesn't know yet: its user is made after the WeChat one.
        System.setProperty("jverify.sim", "13700137000")
        // The property is cleared in finally so later tests see the default one-tap number even
        // when an assertion here fails.
        try {
            open()
            val reply = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-new" }
            deliverWeChatReply(reply, WXEntryActivity::class.java)
            assertTrue(dialogTexts().contains("需要绑定手机号"))
            // Confirming the bind dialog links the new WeChat account to the number from
            // jverify.sim and signs in as that number's user.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
            settle()
            assertEquals(MainActivity::class.java.name, nextScreen())
            val phoneUser = cache.getUserID()

            // Logging out through SettingsActivity clears the session and returns to LoginActivity
            // before the same WeChat reply is sent again.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            settings.findViewById<View>(R.id.btn_logout).performClick()
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
            settle()
            assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
            open()
            // The reused code now signs in as the same user and number, so the link made by the
            // first login was kept on the server.
            deliverWeChatReply(reply, WXEntryActivity::class.java)
            assertEquals(MainActivity::class.java.name, nextScreen())
            assertEquals(phoneUser, cache.getUserID())
            assertEquals("13700137000", cache.getMobile())
        } finally {
            System.clearProperty("jverify.sim")
        }
    }

    @Test
    fun loginModesSwitchPanelsTitlesAndIcons() {
        open()
        // From one-tap mode the three other-login slots offer SMS, password and WeChat, in that
        // order.
        assertEquals(listOf("验证码登录", "密码登录", "微信登录"), labels())
        // Switching mode rebuilds the slots from the modes not shown: from SMS they read quick,
        // WeChat, password, and slot 1 gets the quick-login icon.
        b.llOtherLoginIcon1.performClick()
        assertEquals("验证码登录", b.tvLoginTitle.text.toString())
        assertEquals(View.VISIBLE, b.llSmsLoginDetail.visibility)
        assertEquals(View.GONE, b.llOneKeyLoginDetail.visibility)
        assertEquals(listOf("快捷登录", "微信登录", "密码登录"), labels())
        assertEquals(R.drawable.login_group_3_copy_1, shadowOf(b.ivOtherLoginIcon1.drawable).createdFromResId)
        // In SMS mode the third slot is password login.
        b.llOtherLoginIcon3.performClick()
        assertEquals(View.VISIBLE, b.llUsernameLoginDetail.visibility)
        b.tvForgotPassword.performClick()
        assertEquals("请联系客服重置密码", latestToast())
        // Slot 1 now leads back to quick login, from which the switch-phone button opens the SMS
        // panel again.
        b.llOtherLoginIcon1.performClick()
        b.btnSwitchPhone.performClick()
        assertEquals(View.VISIBLE, b.llSmsLoginDetail.visibility)
    }

    private fun labels() = listOf(b.tvOtherLoginLabel1, b.tvOtherLoginLabel2, b.tvOtherLoginLabel3).map { it.text.toString() }
}
