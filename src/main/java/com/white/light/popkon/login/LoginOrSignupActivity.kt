package com.white.light.popkon.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.login.ThirdPartyLoginHandler
import app.login.impl.LoginService
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.popkon.R
import com.white.light.valvora.skeleton.BasicActivity
import locator.ServiceLocator
import toast.ToastUtil
import utils.ViewVisibilityUtils

/**
 * The login and sign-up screen (valvora://login?isLogin&enter_from): Google first, Facebook and
 * TikTok behind "other ways", or go on as a guest. Each choice logs in through the login service
 * with a ThirdPartyLoginHandler; a TikTok answer comes back here from DeepLinkActivity (TIKTOK_*
 * extras). A login that succeeds closes the screen.
 */
@DeepLink("valvora://login")
class LoginOrSignupActivity : BasicActivity() {
    enum class LoginType(val tag: String) { GOOGLE("google"), FACEBOOK("facebook"), TIKTOK("tiktok") }

    companion object {
        const val classInitMarker = 0
    }

    lateinit var mTvOther: TextView
    lateinit var mGroupFeaturedOthers: View

    private var enterFrom = "unknown"
    private var loginType = LoginType.GOOGLE

    private val loginService: LoginService?
        get() = ServiceLocator.get(LoginService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_or_signup)
        enterFrom = intent.getStringExtra("enter_from") ?: enterFrom
        // Only isLogin=false (sent when the profile tab opens this screen) shows the sign-up title.
        val isLogin = intent.getStringExtra("isLogin") != "false"
        findViewById<TextView>(R.id.tv_login_title).setText(if (isLogin) R.string.login_title else R.string.signup_title)
        mTvOther = findViewById(R.id.tv_other)
        mGroupFeaturedOthers = findViewById(R.id.ll_featured_others)
        findViewById<View>(R.id.btn_login_google).setOnClickListener { loginWith(LoginType.GOOGLE) }
        findViewById<View>(R.id.btn_login_facebook).setOnClickListener { loginWith(LoginType.FACEBOOK) }
        findViewById<View>(R.id.btn_login_tiktok).setOnClickListener { loginWith(LoginType.TIKTOK) }
        findViewById<View>(R.id.tv_login_guest).setOnClickListener { finish() }
        mTvOther.setOnClickListener {
            ViewVisibilityUtils.hide(mTvOther)
            ViewVisibilityUtils.show(mGroupFeaturedOthers)
        }
        handleTikTokAnswer(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleTikTokAnswer(intent)
    }

    fun loginWith(type: LoginType) {
        val service = loginService ?: return
        loginType = type
        val handler = loginHandler()
        when (type) {
            LoginType.FACEBOOK -> service.showLoginPage(this, handler)
            LoginType.GOOGLE -> service.showRegisterPage(this, handler)
            LoginType.TIKTOK -> service.showLoginDialog(this, handler)
        }
    }

    private fun loginHandler() = ThirdPartyLoginHandler(
        this,
        enterFrom,
        { loginType.tag },
        { finish() },
        { ToastUtil.show(this, getString(R.string.login_failed)) },
    )

    /** TikTok's answer, handed on by DeepLinkActivity: the code goes on to log in. */
    private fun handleTikTokAnswer(intent: Intent) {
        if (!intent.getBooleanExtra("TIKTOK_LOGIN", false)) return
        loginType = LoginType.TIKTOK
        if (intent.getBooleanExtra("TIKTOK_LOGIN_SUCCESS", false)) {
            val code = intent.getStringExtra("TIKTOK_AUTH_CODE") ?: return
            showLoading()
            loginService?.saveUserId(code)
        } else {
            val reason = intent.getStringExtra("TIKTOK_ERROR_DESCRIPTION") ?: intent.getStringExtra("TIKTOK_AUTH_ERROR")
            loginHandler().onFailure(Exception(reason))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginService?.onActivityResult(requestCode, resultCode, data)
    }
}
