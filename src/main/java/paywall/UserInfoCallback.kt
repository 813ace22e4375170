/*
 * Login callback whose error handler posts false to the owner's loadingState on the first user
 * info load and true otherwise; results are ignored.
 */
package paywall

import app.callback.LoginCallback
import com.white.light.valvora.login.model.ProfileBase

class UserInfoCallback(
    private val owner: PaywallViewModel,
    private val isFirstLoadUserInfo: Boolean,
) : LoginCallback<ProfileBase.UserInfoData> {

    override fun onError(code: Int, msg: String?) {
        owner.loadingState.postValue(!isFirstLoadUserInfo)
    }

    override fun onResult(data: ProfileBase.UserInfoData?) {
    }
}
