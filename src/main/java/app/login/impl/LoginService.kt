package app.login.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.callback.LoginCallback
import app.login.ThirdPartyLoginHandler
import com.white.light.valvora.jsb.impl.`DeleteAccountHandler$handle$1`
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.ProfileBase

/**
 * The nullable parameters are part of the contract. LoginResultConsumer passes remember = null and
 * LoginSuccessCallback passes false, so implementations must accept null.
 */
interface LoginService {

    val loginFlow: ea.a_2<*>

    fun showLoginPage(activity: Activity, loginHandler: ThirdPartyLoginHandler)

    fun showRegisterPage(activity: Activity, loginHandler: ThirdPartyLoginHandler)

    /**
     * This reports to a third-party listener, while loginByAccount reports through a LoginCallback
     * of LoginData.
     */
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

    fun loadUserInfoFlow(callback: LoginCallback<*>?): ea.a_2<*>

    fun getUserId(): String?

    fun saveUserId(userId: String)

    fun getUserInfo(): ProfileBase.UserInfoData?

    fun fetchProfileWallet(
        clientCallback: T1.e_2?,
        callback: LoginCallback<ProfileBase.ProfileWallet>?
    )

    fun bindDeleteAccount(lifecycleScope: V1.a_2?, callback: `DeleteAccountHandler$handle$1`?)

    /**
     * remember may be null, true or false. Callers pass null when the account is empty, not false.
     */
    fun saveLoginData(
        data: LoginData?,
        remember: Boolean?,
        callback: LoginCallback<LoginData>?
    )

    /**
     * The userId is required here, unlike the nullable value getUserId returns.
     */
    fun sendLoginBroadcast(context: Context, userId: String)

    fun isLoggedIn(): Boolean
    fun logout()


    fun showLoginDialog(activity: Activity, loginHandler: ThirdPartyLoginHandler)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}
