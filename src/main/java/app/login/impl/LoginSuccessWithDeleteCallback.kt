package app.login.impl

import com.white.light.valvora.jsb.impl.`DeleteAccountHandler$handle$1`
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.service.LoginServiceImpl

/**
 * Same save path as LoginSuccessCallback with remember = false, but the callback handed to
 * saveLoginData is the one given here.
 */
class LoginSuccessWithDeleteCallback(
    private val service: LoginServiceImpl,
    private val callback: `DeleteAccountHandler$handle$1`
) : (LoginData) -> Unit {
    override fun invoke(response: LoginData) {
        service.saveLoginData(response, false, callback)
    }
}
