/*
 * Turns the profile update's reply into either an error or a result for a LoginCallback, and saves
 * the new auto-unlock flag on success.
 */
package profilecallbacks

import app.callback.LoginCallback
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResponse

/**
 * Answer of the profile update: a refusing code goes to onError; otherwise the applied
 * auto-unlock value is kept, so the settings switch reads it back next time, and the updated user
 * info goes to onResult.
 */
class UserProfileSuccess(
    private val enable: Boolean,
    private val callback: LoginCallback<Any?>?
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val response = result as? ApiResponse<*>
        // A null result, or one that is not an ApiResponse, counts as success: the flag is still
        // saved, and onResult gets null.
        if (response != null && !response.isSuccess) {
            callback?.onError(response.code, response.message)
            return
        }
        // The flag is saved before onResult, so the callback can already read the new value.
        UserPreferencesRepository.getInstance().saveBoolean("user_auto_unlock_status", enable)
        callback?.onResult(response?.data)
    }
}
