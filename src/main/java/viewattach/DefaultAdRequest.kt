package viewattach

import app.callback.LoginCallback
import com.white.light.valvora.login.model.ProfileBase

class DefaultAdRequest : LoginCallback<Any> {

    override fun onResult(result: Any?) {
        // The cast throws ClassCastException unless result is a ProfileWallet or null.
        result as ProfileBase.ProfileWallet?
    }

    override fun onError(code: Int, message: String?) {}
}
