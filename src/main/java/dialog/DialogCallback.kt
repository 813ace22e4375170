/*
 * Runs the logout confirmation: reports the click, shows loading, ends the session and reloads
 * user info.
 */
package dialog

import app.login.impl.LoginService
import app.settings.MyAccountLoginCallback
import com.white.light.valvora.profile.setting.MyAccountActivity
import locator.ServiceLocator

/**
 * The logout dialog's confirm button: the sign-in providers' sessions end, then the device's own
 * (guest) session is loaded; MyAccountLoginCallback closes the dialog and returns to the profile tab.
 */
class DialogCallback(private val activity: MyAccountActivity) : () -> Unit {
    override fun invoke() {
        MyAccountActivity.trackPopupClick(activity.logoutPopupName, activity.confirmButton)
        // Without a registered login service, the click is still reported but no spinner appears
        // and nothing else happens.
        val loginService = ServiceLocator.get(LoginService::class.java) ?: return
        // The spinner is shown before logout, so it covers the whole reload.
        activity.showLoading()
        loginService.logout()
        loginService.loadUserInfoFlow(MyAccountLoginCallback(activity))
    }
}
