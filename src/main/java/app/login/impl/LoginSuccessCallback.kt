package app.login.impl

import app.callback.LoginCallback
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.service.LoginServiceImpl

/**
 * On success the login data is always saved with remember = false.
 */
class LoginSuccessCallback(
    private val service: LoginServiceImpl,
    private val callback: LoginCallback<LoginData?>?,
) : (LoginData) -> Unit {
    override fun invoke(response: LoginData) {
        service.saveLoginData(response, false, callback)
    }
}
