package app.login.impl

import app.callback.LoginCallback
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.service.LoginServiceImpl

/**
 * Same save path as LoginSuccessCallback with remember = false, but the callback handed to
 * saveLoginData is the one given here.
 */
class LoginSuccessWithDeleteCallback(
    private val service: LoginServiceImpl,
    private val callback: LoginCallback<LoginData>?
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        // An answer without login data saves none, which clears the stored session.
        service.saveLoginData(response as? LoginData, false, callback)
    }
}
