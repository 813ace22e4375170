/*
 * Receives the profile update outcome: an error message with false, or null with true.
 */
package app.settings

import com.white.light.valvora.skeleton.MvpView

interface UserInfoView : MvpView {
    fun onUserInfoResult(error: String?, success: Boolean)
}
