/*
 * Runs one of two deferred actions picked by mode: mode 0 opens the login page for a
 * CheckLoginView, and any other mode runs a function and then triggers load-more on a refresh
 * layout. The constructor's group and target are cast for each mode, so a caller must pair them
 * with the matching mode or the casts throw ClassCastException.
 */
package app.callback

import android.app.Activity
import android.view.ViewGroup
import com.white.light.popkon.commonui.refreshlayout.CommonRefreshLayout
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import app.login.ThirdPartyLoginHandler
import app.login.impl.LoginService
import locator.ServiceLocator

class ActionLambda(private val group: ViewGroup, private val mode: Int, private val target: Any?) :
    () -> Unit {
    @Override
    override operator fun invoke() {
        when (mode) {
            0 -> {
                val activity = target as Activity
                val checkLoginView = group as CheckLoginView
                val service: LoginService? = ServiceLocator.get(LoginService::class.java)
                // On login success, WalletCallback with mode 0 passes 1 back to the view's
                // callback.
                if (service != null) {
                    service.showLoginPage(
                        activity,
                        ThirdPartyLoginHandler(
                            activity, "player",
                            FacebookOrServiceSupplier(0) as () -> String,
                            WalletCallback(checkLoginView, 0),
                            NoOpLoginCallback() as (String?) -> Unit
                        )
                    )
                } else {
                    // When no login service was found, the service is looked up again and, if
                    // present, sends a login broadcast instead.
                    val loginService: LoginService? =
                        ServiceLocator.get(LoginService::class.java)
                    loginService?.sendLoginBroadcast(checkLoginView.context, "player")
                }
            }

            else -> {
                val function = target as Function0<*>
                val commonRefreshLayout = group as CommonRefreshLayout
                function.invoke()
                commonRefreshLayout.autoLoadMore()
            }
        }
    }
}
