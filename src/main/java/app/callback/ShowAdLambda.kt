package app.callback

import android.app.Activity
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import app.login.ThirdPartyLoginHandler
import app.loginapi.LoginService
import app.paywall.handlers.AdServiceFactory
import device.DeviceInfoHandler
import locator.ServiceLocator

/**
 * Starts third-party login for the player screen, or opens the login page when no LoginService is
 * registered.
 */
class ShowAdLambda(private val activity: Activity, private val view: CheckLoginView) : () -> Unit {
    @Override
    override operator fun invoke() {
        var loginService: LoginService? = null
        loginService = ServiceLocator.get(LoginService::class.java)
        if (loginService != null) {
            loginService.thirdPartyLogin(activity, ThirdPartyLoginHandler(
                activity, "player",
                AdServiceFactory(1),
                WalletCallback(view, 0),
                DeviceInfoHandler(1)
            ))
        } else {
            // Looked up a second time; if it is still null nothing happens.
            loginService = ServiceLocator.get(LoginService::class.java)
            if (loginService != null) {
                loginService.openLoginPage(view.context, "player")
            }
        }
    }
}
