/*
 * Implements the app's login service. It routes third-party sign-in to providers in LoginManager2,
 * which are keyed by domain, and sends account login, profile, wallet and account-deletion
 * requests through a lazily built LoginApi. Results are stored in the UserPreferencesRepository
 * singleton. Network calls are wrapped with toSafeSingle and answered through observeResult when a
 * ScopeProvider is supplied, or through subscribeResult otherwise, with small handler objects
 * relaying to LoginCallback. A successful account login flows into saveLoginData, which stores the
 * data, binds push and A/B identity, notifies listeners over EventBus and then starts a
 * mutex-guarded wallet refresh. Failures are logged through buildErrorLog, which masks credentials
 * before anything is written.
 */
package com.white.light.valvora.login.service

import purchase.RevenueCatManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.callback.LoginApi
import app.callback.LoginCallback
import app.config.Constants
import app.deeplink.DeepLinkTemplate
import eventbus.EmptyEvent
import eventbus.EventBus
import eventbus.EventType
import app.handlers.ScopeCallbackHandler
import app.log.Logger2
import app.log.Logger3
import app.login.FacebookLoginProvider
import app.login.LoginManager2
import app.login.ThirdPartyLoginHandler
import app.login.TikTokLoginProvider
import app.login.impl.DeleteAccountErrorCallback
import app.login.impl.DeleteAccountErrorHandler
import app.login.impl.LoginErrorCallback
import app.login.impl.LoginErrorHandler
import app.login.impl.LoginRequestBuilder
import app.login.impl.LoginService
import app.login.impl.LoginSuccessCallback
import app.login.impl.LoginSuccessWithDeleteCallback
import app.login.impl.loginTT
import app.login.impl.ProfileSaveHandler
import app.login.impl.PushBindCallback
import app.paywall.handlers.LazyServiceSupplier
import autodispose2.ScopeProvider
import locator.ServiceLocator
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import appcontext.AppContextHolder
import com.white.light.valvora.abtest.AbTestManager
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.observeResult
import com.white.light.valvora.network.subscribeResult
import com.white.light.valvora.network.NetworkRxUtils.toSafeSingle
import app.paywall.ads.PlayerEventListener as PlayerStateChangedListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class LoginServiceImpl : LoginService {
    /**
     * Background scope on the IO dispatcher, shared by loginWithCallback, loginByAccount and the
     * wallet refresh in launchSaveLoginData.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The lazy delegate builds the service through LazyServiceSupplier on the first read of api
     * and returns the same instance on every later read.
     */
    private val apiLazy = lazy(LazyServiceSupplier(3))

    val api: LoginApi
        get() = apiLazy.value as LoginApi

    /**
     * Reads straight from the repository singleton without making a network request, as do
     * isLoggedIn and getUserId.
     */
    override fun getUserInfo(): ProfileBase.UserInfoData? {
        return UserPreferencesRepository.getInstance().getUserInfo()
    }
    // Each read fetches the user info and saves it.
    override val loginFlow
        get() = toSafeSingle(api.fetchUserInfo()).subscribeResult(
            onSuccess = ProfileSaveHandler(),
            onError = LoginErrorHandler(null)
        )
    /**
     * Runs the delete-account request. With a scope, unauthenticated and generic error results get
     * separate handlers. Without one, every error goes to DeleteAccountErrorHandler.
     */
    override fun bindDeleteAccount(activity: ScopeProvider?, callback: LoginCallback<LoginData>?) {
        val single = toSafeSingle(api.deleteAccount())
        if (activity != null) {
            single.observeResult(
                activity,
                onSuccess = LoginSuccessWithDeleteCallback(this, callback),
                onUnAuthenticated = DeleteAccountErrorHandler(callback),
                onError = DeleteAccountErrorCallback(callback)
            )
        } else {
             single
                .subscribeResult(
                    onSuccess = LoginSuccessWithDeleteCallback(this, callback),
                    onError = DeleteAccountErrorHandler(callback)
                )
        }
    }
    /**
     * Returns at once and runs loginTT on the IO scope. A null token is passed on as an empty
     * string.
     */
    override fun loginWithCallback(token: String?, email: String?, callback: ThirdPartyLoginHandler.LoginResultListener?) {
        scope.launch { loginTT(token.orEmpty(), email, this@LoginServiceImpl, callback) }
    }

    override fun isLoggedIn(): Boolean {
        return UserPreferencesRepository.getInstance().isLogin()
    }

    /**
     * Touches only the Facebook and TikTok providers and leaves the repository's login flag and
     * saved data as they are. A missing Facebook provider is logged as a warning, while a missing
     * TikTok provider is skipped silently.
     */
    override fun logout() {
        val facebookLoginHandler = LoginManager2.providers["facebook.com"]
        if(facebookLoginHandler is FacebookLoginProvider){
            facebookLoginHandler.unregisterCallback()
        }else{
            Logger3.warn("login-event-flow", "facebook provider not found when cleanup")
        }

        val handler =
            LoginManager2.providers["tiktok.com"] as? TikTokLoginProvider
        handler?.cleanup()
    }

    /**
     * The login, register and dialog entry points differ only in the provider key they hand to
     * LoginManager2: facebook.com here, google.com for register and tiktok.com for the dialog.
     */
    override fun showLoginPage(activity: Activity, callback: ThirdPartyLoginHandler) {
        LoginManager2.login("facebook.com", activity, callback)
    }

    override fun getUserId(): String? {
        val i = UserPreferencesRepository.getInstance().getUserId()
        return i
    }

    override fun showRegisterPage(activity: Activity, callback: ThirdPartyLoginHandler) {
        LoginManager2.login("google.com", activity, callback)
    }

    /** Hands a TikTok authorization code back to the TikTok provider, which goes on to log in. */
    override fun saveUserId(code: String) {
        val third =
            LoginManager2.providers["tiktok.com"] as? TikTokLoginProvider
        // Does nothing when no TikTok provider is registered.
        third?.handleLogin(code)
    }

    override fun loginByAccount(
        account: String?,

        password: String?,
        loginType: Boolean?,
        callback: LoginCallback<LoginData>?
    ) {

        // The coroutine only builds and subscribes the request. observeOn moves every result
        // branch, and the callback, onto the Android main thread.
        scope.launch {
            Logger3.log("login-event-flow", 12, "start login api request", false)
            val request = LoginRequestBuilder.build(account, password)
            toSafeSingle(api.login(request))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        when (result) {
                            is ApiResult.Success -> {
                                val data = result.data
                                // Marks the user as logged in only when an account was given. A
                                // null or empty account passes null, which leaves the stored
                                // is_login flag unchanged.
                                saveLoginData(data, if (!account.isNullOrEmpty()) true else null, callback)
                                Logger3.log("login-event-flow", 12, "login success:${data.userId}", false)
                                // Reading loginFlow is what starts the user-info fetch, so this
                                // bare expression triggers a fetch-and-save when loginType is
                                // true.
                                if (loginType == true) {
                                    loginFlow
                                }
                            }
                            is ApiResult.SuccessWithNullData -> {
                                // Nothing is saved on this path, so the stored login state stays
                                // as it was.
                                callback?.onError(-1, "login api success with null data")
                                Logger3.warn("login-event-flow", "login api success but data is null")
                            }
                            is ApiResult.UnAuthenticated -> {
                                val error = result.exception
                                // Builds two versions of the same log. The full one keeps the
                                // masked request for local logging, and the report one drops it
                                // before it goes to Logger2.
                                val fullLog = buildErrorLog(request, error, null, false)
                                val reportLog = buildErrorLog(request, error, null, true)
                                callback?.onError(-1, error.message)
                                Logger3.warn("login-event-flow", fullLog)
                                Logger2.reportException(reportLog, "auto-login-failure", false)
                            }
                            is ApiResult.Error -> {
                                // Unlike the unauthenticated branch, this one keeps the server
                                // code in the log, though the callback still receives -1.
                                val code = result.code
                                val error = result.exception
                                val fullLog = buildErrorLog(request, error, code, false)
                                val reportLog = buildErrorLog(request, error, code, true)
                                callback?.onError(-1, error.message)
                                Logger3.warn("login-event-flow", fullLog)
                                Logger2.reportException(reportLog, "auto-login-failure", false)
                            }
                        }
                    },
                    { throwable ->
                        val fullLog = buildErrorLog(request, throwable, null, false)
                        val reportLog = buildErrorLog(request, throwable, null, true)
                        val message = throwable.message
                        callback?.onError(-1, message)
                        Logger3.error("login-event-flow", fullLog, throwable)
                        Logger2.reportException(reportLog, "auto-login-failure", false)
                    }
                )
        }
    }

    /**
     * Only the Facebook provider receives activity results. With no Facebook provider registered,
     * the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val facebookLoginHandler = LoginManager2.providers["facebook.com"]
        if(facebookLoginHandler is FacebookLoginProvider){
            facebookLoginHandler.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        @JvmStatic
        fun maskSensitive(value: String?): String? {
            if (value.isNullOrBlank()) return value
            if (value.length <= 6) return "***"
            return value.take(2) + "***" + value.takeLast(4)
        }

        @JvmStatic
        fun buildErrorLog(
            request: LoginRequest,
            error: Throwable,
            serverCode: Int?,
            facebook_com: Boolean
        ): String {
            // Builds the request summary with every credential masked. The Firebase token is
            // reduced to its length, so a 900-character token logs as "len=900" and an empty one
            // as "".
            val safeRequest = mapOf(
                "app_id" to request.appId.orEmpty(),
                "device_id" to maskSensitive(request.deviceId).orEmpty(),
                "access_token" to maskSensitive(request.accessToken).orEmpty(),
                "refresh_token" to maskSensitive(request.refreshToken).orEmpty(),
                "firebase_id_token" to (request.firebaseIdToken?.let { token ->
                    if (token.isEmpty()) "" else "len=${token.length}"
                }.orEmpty()),
                "email" to maskSensitive(request.email).orEmpty()
            )
            // Falls back from message to localizedMessage to toString, so there is always some
            // text to log.
            val errMsg = error.message
                ?: error.localizedMessage
                ?: error.toString()
            // Caps the message at 4096 characters. A 5000-character message keeps its first 4096
            // characters and gains the "...(truncated)" suffix, while shorter ones pass through
            // unchanged.
            val clippedErr = errMsg.take(4096) + if (errMsg.length > 4096) "...(truncated)" else ""

            // The final trim removes the trailing newline left by the last appendLine.
            return buildString {

                append("login api failed").append('\n')
                append("api=auth/login/v1").append(" baseUrl=${Constants.BASE_URL}").append('\n')
                // When facebook_com is true the request line is left out; loginByAccount sets it
                // to true for the copy it reports.
                if (!facebook_com) {
                    append("req=").append(safeRequest).append('\n')
                }
                serverCode?.let { append("code=").append(it).append('\n') }
                append("error=").append(clippedErr).appendLine()
            }.trim()
        }
    }

    override fun sendLoginBroadcast(context: Context, enterFrom: String) {
        val params = HashMap<String, String>()
        // Entering from "profile" sends isLogin=false, and any other source sends true. For
        // example, "home" gives isLogin=true and enter_from=home.
        if(enterFrom == "profile"){
            params["isLogin"] = "false"
        }else {
            params["isLogin"] = "true"
        }
        params["enter_from"] = enterFrom
        val deepLinkUrl = DeepLinkTemplate.buildUrl("valvora://login", params)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)).apply {
            // 显式指定由你的中转 Activity 处理
            setClass(context, DeepLinkActivity::class.java)
            // 关键：因为非 Activity Context 需要此标志
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    /**
     * accessToken is a flag for is_login, not a token. A non-null value is written first, then a
     * guest upgrade overwrites the flag with false, so the order of these two checks decides the
     * final flag.
     */
    override fun saveLoginData(result: LoginData?, accessToken: Boolean?, callback: LoginCallback<LoginData>?) {
        try {
            val repository = UserPreferencesRepository.getInstance()
            if (accessToken != null) {
                repository.saveBoolean("is_login", accessToken)
            }
            if(result != null){
                val isGuestUpgrade = result.isGuestUpgrade
                if(isGuestUpgrade == true){
                    repository.saveBoolean("is_login", false)
                }
            }
            // Only the masked form of the token reaches the debug log.
            Logger3.debug("LoginTokenDiag", "token: ${maskSensitive(result?.accessToken)}")
            repository.saveLoginData(result)

            val playbackQueryService: PlayerStateChangedListener? =
                ServiceLocator.getService(PlayerStateChangedListener::class.java)
            // A null userId binds the push account with an empty string.
            PushServiceFactory.getCloudPushService().bindAccount(result?.userId ?: "", PushBindCallback())
            AbTestManager.setUserUniqueId(result?.userId)
            // The callback hears of success before the LOGIN_STATE_CHANGED event is published. An
            // exception in any step of the try block goes to onError with code 0 instead.
            callback?.onResult(result)
            EventBus.instance.publish(EventType.LOGIN_STATE_CHANGED, EmptyEvent)
        }catch (e: Exception){
            callback?.onError( 0, e.message)
        }
        // These two steps sit outside the try, so the RevenueCat user change and the wallet
        // refresh run whether or not saving succeeded.
        RevenueCatManager.changeUserId(result?.userId, null)

        scope.launchSaveLoginData(this)
    }

    // 创建专用 Mutex 实例
    private val mutex = Mutex()

    // 在 CoroutineScope 的扩展函数中处理所有逻辑
    private fun CoroutineScope.launchSaveLoginData(
        impl: LoginServiceImpl,
    ) {
        // The lock is held across the asynchronous wallet request and released by its callbacks,
        // so calls made while a request is in flight start no new one.
        launch {
            // 尝试获取锁，已锁定则直接返回
            if (!mutex.tryLock()) {
                return@launch
            }

            try {
                impl.fetchProfileWallet(
                    activity = null,
                    callback = object : LoginCallback<ProfileBase.ProfileWallet> {
                        override fun onResult(result: ProfileBase.ProfileWallet?) {
                            // 安全释放锁
                            runCatching { mutex.unlock() }
                        }

                        override fun onError(code: Int, message: String?) {
                            runCatching { mutex.unlock() }
                        }
                    }
                )
            } catch (e: Throwable) {
                // 确保锁一定被释放
                runCatching { mutex.unlock() }
            }
        }
    }

    /**
     * Uses the same dispatch pattern as bindDeleteAccount. With a scope, unauthenticated errors go
     * to LoginErrorHandler and other errors to LoginErrorCallback. Without one, every error goes
     * to LoginErrorHandler.
     */
    override fun fetchProfileWallet(activity: ScopeProvider?, callback: LoginCallback<ProfileBase.ProfileWallet>?) {
        val single = toSafeSingle(api.fetchWallet())
        if(activity != null){
            single.observeResult(
                activity,
                onSuccess = ScopeCallbackHandler(this, callback),
                onUnAuthenticated = LoginErrorHandler(callback),
                onError =  LoginErrorCallback(callback)
            )
        }else{

            single
                .subscribeResult(
                    onSuccess = ScopeCallbackHandler(this, callback),
                    onError = LoginErrorHandler(callback)
                )
        }
    }

    /**
     * Sends a request carrying only the device id from DeviceIdManager, and hands the outcome to
     * LoginSuccessCallback or LoginErrorHandler.
     */
    override fun loadUserInfoFlow(callback: LoginCallback<*>?) =
        toSafeSingle(
            api.loadUserInfo(
                LoginRequest(
                    deviceId = DeviceIdManager.getInstance(AppContextHolder.context).getDeviceId(),
                )
            )
        ).subscribeResult(
            onSuccess = LoginSuccessCallback(this, callback),
            onError = LoginErrorHandler(callback)
        )

    override fun showLoginDialog(activity: Activity, callback: ThirdPartyLoginHandler) {
        LoginManager2.login("tiktok.com", activity, callback)
    }
}
