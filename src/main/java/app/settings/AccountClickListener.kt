/*
 * On the account settings screen, a signed-in user is taken to the account profile page. Otherwise
 * the login service is asked to start login with the source "my_account". Only type 0 does
 * anything; other types ignore the click.
 */
package app.settings

import android.view.KeyEvent
import android.view.View
import locator.ServiceLocator
import app.deeplink.ActivityNavigator
import app.login.impl.LoginService
import com.white.light.valvora.profile.setting.AccountSettingActivity

/**
 * Type 0 expects an AccountSettingActivity.
 */
class AccountClickListener(val target: KeyEvent.Callback, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val accountSettingActivity = target as AccountSettingActivity
                // loggedIn is compared with true, so a null value takes the login path.
                if (accountSettingActivity.loggedIn == true) {
                    ActivityNavigator.navigate(accountSettingActivity, "valvora://profile/account")
                } else {
                    val loginService = ServiceLocator.get(LoginService::class.java)
                    if (loginService != null) {
                        loginService.sendLoginBroadcast(accountSettingActivity, "my_account")
                    }
                }
            }
        }
    }
}
