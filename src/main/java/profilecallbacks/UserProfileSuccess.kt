package profilecallbacks

import app.callback.LoginCallback
import com.white.light.valvora.login.model.UserPreferencesRepository

/**
 * Success of the profile update: keeps the applied auto-unlock value, so the settings switch reads
 * it back next time, then hands the answer to the caller.
 */
class UserProfileSuccess(
    private val enable: Boolean,
    private val callback: LoginCallback<Any?>?
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        UserPreferencesRepository.getInstance().saveBoolean("user_auto_unlock_status", enable)
        callback?.onResult(result)
    }
}
