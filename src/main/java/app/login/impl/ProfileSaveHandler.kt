/*
 * Stores the fetched user info in UserPreferencesRepository even when it is null, and logs its
 * text form, which is "null" for a missing response.
 */
package app.login.impl

import app.log.Logger3
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository

class ProfileSaveHandler : (ProfileBase.UserInfoData?) -> Unit {
    override fun invoke(response: ProfileBase.UserInfoData?) {
        UserPreferencesRepository.getInstance().saveUserInfo(response)
        Logger3.d("LoginServiceImpl", response.toString())
    }

}
