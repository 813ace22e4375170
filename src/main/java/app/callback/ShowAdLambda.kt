/*
 * Opens the login dialog for a CheckLoginView from the given Activity, using a
 * ThirdPartyLoginHandler with source "player" whose success callback reports 1 to the view. If no
 * login service is registered, it tries a login broadcast on the view's context instead.
 */
package app.callback

import android.app.Activity
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import app.login.ThirdPartyLoginHandler
import app.login.impl.LoginService
import app.paywall.handlers.AdServiceFactory
import device.DeviceInfoHandler
import locator.ServiceLocator

class ShowAdLambda(private val activity: Activity, private val view: CheckLoginView) : () -> Unit {
    @Override
    override operator fun invoke() {
        var loginService: LoginService? = null
        loginService = ServiceLocator.get(LoginService::class.java)
        if (loginService != null) {
            // Unlike ActionLambda mode 0, this calls showLoginDialog rather than showLoginPage and
            // passes a different supplier and failure handler.
            loginService.showLoginDialog(activity, ThirdPartyLoginHandler(
                activity, "player",
                AdServiceFactory(1) as () -> String,
                WalletCallback(view, 0),
                DeviceInfoHandler(1) as (String?) -> Unit
            ))
        } else {
            loginService = ServiceLocator.get(LoginService::class.java)
            if (loginService != null) {
                loginService.sendLoginBroadcast(view.context, "player")
            }
        }
    }
}
