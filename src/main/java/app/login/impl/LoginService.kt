/*
 * Contract for signing a user in and out, keeping the resulting session and user data, and
 * reporting back through LoginCallback or ThirdPartyLoginHandler listeners. Pages open from an
 * Activity, and onActivityResult takes that Activity's results. Only logout(callback) and release
 * have default bodies.
 */
package app.login.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.callback.LoginCallback
import app.login.ThirdPartyLoginHandler
import autodispose2.ScopeProvider
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.ProfileBase
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

interface LoginService {

    /**
     * loginFlow and loadUserInfoFlow expose the RxJava observer of a subscription, typed with a
     * wildcard.
     */
    val loginFlow: ConsumerSingleObserver<*>

    fun showLoginPage(activity: Activity, loginHandler: ThirdPartyLoginHandler)

    fun showRegisterPage(activity: Activity, loginHandler: ThirdPartyLoginHandler)

    fun loginWithCallback(
        account: String?,
        password: String?,
        loginResultListener: ThirdPartyLoginHandler.LoginResultListener?
    )

    fun loginByAccount(
        account: String?,
        password: String?,
        isRegister: Boolean?,
        callback: LoginCallback<LoginData>?
    )

    /**
     * The caller can dispose the returned observer, but logout(callback) ignores it.
     */
    fun loadUserInfoFlow(callback: LoginCallback<*>?): ConsumerSingleObserver<*>

    fun getUserId(): String?

    fun saveUserId(userId: String)

    fun getUserInfo(): ProfileBase.UserInfoData?

    fun fetchProfileWallet(
        clientCallback: ScopeProvider?,
        callback: LoginCallback<ProfileBase.ProfileWallet>?
    )

    /**
     * ScopeProvider is the AutoDispose scope type, and both it and the callback may be null.
     */
    fun bindDeleteAccount(lifecycleScope: ScopeProvider?, callback: LoginCallback<LoginData>?)

    fun saveLoginData(
        data: LoginData?,
        remember: Boolean?,
        callback: LoginCallback<LoginData>?
    )

    fun sendLoginBroadcast(context: Context, userId: String)

    fun isLoggedIn(): Boolean
    fun logout()

    /** The web page's logout, as the account screen's: the providers' sessions end, then the device's guest session is loaded. */
    fun logout(callback: LoginCallback<LoginData>?) {
        // The no-argument logout runs first, so user info is loaded only after it returns.
        logout()
        loadUserInfoFlow(callback)
    }


    fun showLoginDialog(activity: Activity, loginHandler: ThirdPartyLoginHandler)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /** A page that started sign-ins through this service is gone; nothing is kept between them here. */
    fun release() {}
}
