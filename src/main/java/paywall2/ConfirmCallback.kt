/*
 * Runs the account page's confirm action by kind; kinds other than 1 do nothing.
 */
package paywall2

import app.login.impl.LoginService
import app.settings.MyAccountLoginCallback
import com.white.light.valvora.profile.setting.MyAccountActivity
import locator.ServiceLocator

/**
 * The delete-account dialog's confirm button (kind 1): deletes the account on the backend;
 * MyAccountLoginCallback takes the session that follows and returns to the profile tab.
 */
class ConfirmCallback(private val activity: MyAccountActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> {
                // The click is tracked before anything else, even when no login service exists.
                MyAccountActivity.trackPopupClick(activity.deleteAccountPopupName, activity.deleteButton)
                // Without a LoginService it stops before the loading indicator shows, so none is
                // left on screen.
                val loginService = ServiceLocator.get(LoginService::class.java) ?: return
                activity.showLoading()
                loginService.bindDeleteAccount(null, MyAccountLoginCallback(activity))
            }
        }
    }
}
