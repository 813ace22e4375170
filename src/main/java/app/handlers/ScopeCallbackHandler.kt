package app.handlers

import app.callback.LoginCallback
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.login.service.LoginServiceImpl

/**
 * A fetched wallet: saved first, so the callback reads the stored value, then handed to the
 * callback. A success without data saves nothing and hands on null.
 */
class ScopeCallbackHandler(
    private val service: LoginServiceImpl,
    private val callback: LoginCallback<ProfileBase.ProfileWallet>?,
) : (ProfileBase.ProfileWallet?) -> Unit {
    override fun invoke(wallet: ProfileBase.ProfileWallet?) {
        wallet?.let { UserPreferencesRepository.getInstance().saveWallet(it) }
        callback?.onResult(wallet)
    }
}
