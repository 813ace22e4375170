package app.settings

import com.white.light.valvora.skeleton.MvpPresenter

/**
 * Presenter that sends the autoplay switch to the profile and reports the outcome to an attached
 * UserInfoView.
 */
interface UserInfoPresenter : MvpPresenter<UserInfoView> {
    /**
     * force is the autoplay (auto-unlock) switch state to set on the profile.
     */
    fun fetchUserInfo(force: Boolean)
}
