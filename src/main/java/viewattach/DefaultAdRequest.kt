/*
 * Login callback for a profile wallet that takes no action on either a result or an error.
 */
package viewattach

import app.callback.LoginCallback
import com.white.light.valvora.login.model.ProfileBase

class DefaultAdRequest : LoginCallback<ProfileBase.ProfileWallet> {

    override fun onResult(result: ProfileBase.ProfileWallet?) {
        result as ProfileBase.ProfileWallet?
    }

    override fun onError(code: Int, message: String?) {}
}
