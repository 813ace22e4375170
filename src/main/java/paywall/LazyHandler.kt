/*
 * Wraps the UnlockAction profile update and turns its untyped callback into a typed one.
 */
package paywall

import app.callback.LoginCallback
import app.profile.UnlockAction
import com.white.light.valvora.login.model.ProfileBase
import locator.ServiceLocator

/** Sends the auto-unlock setting chosen on a paywall to the server, through the profile service. */
class LazyHandler {
    fun unlock(enable: Boolean, callback: LoginCallback<ProfileBase.UserInfoData>) {
        // With no UnlockAction registered, the caller's callback is never invoked.
        ServiceLocator.get(UnlockAction::class.java)?.setUserProfile(enable, object : LoginCallback<Any?> {
            // A result that is not UserInfoData reaches the caller as null.
            override fun onResult(result: Any?) = callback.onResult(result as? ProfileBase.UserInfoData)
            override fun onError(code: Int, message: String?) = callback.onError(code, message)
        })
    }
}
