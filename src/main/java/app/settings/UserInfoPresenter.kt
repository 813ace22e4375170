package app.settings

import com.white.light.valvora.skeleton.MvpPresenter

/**
 * Presenter that loads user info for an attached UserInfoView.
 */
interface UserInfoPresenter : MvpPresenter<UserInfoView> {
    /**
     * force asks for a fresh fetch instead of a cached result.
     */
    fun fetchUserInfo(force: Boolean)
}
