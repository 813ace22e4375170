package app.login.impl

import app.callback.LoginCallback
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.service.LoginServiceImpl

/**
 * On success the login data is always saved with remember = false.
 */
class LoginSuccessCallback(
    private val service: LoginServiceImpl,
    private val callback: LoginCallback<*>?,
) : (LoginData?) -> Unit {
    override fun invoke(response: LoginData?) {
        // The callback takes the saved LoginData, whatever type argument its holder declared.
        @Suppress("UNCHECKED_CAST")
        service.saveLoginData(response, false, callback as LoginCallback<LoginData>?)
    }
}
