/*
 * Sends the requested switch state to the profile through the UnlockAction from the service
 * locator, then reports the outcome to the attached view. Results that arrive after detachView are
 * dropped, because view is null by then. destroy disposes every subscription kept in disposables.
 */
package app.settings

import locator.ServiceLocator
import app.callback.LoginCallback
import app.profile.UnlockAction
import com.white.light.valvora.login.model.ProfileBase
import io.reactivex.rxjava3.disposables.CompositeDisposable

class UserInfoPresenterImpl : UserInfoPresenter {
    var view: UserInfoView? = null
    val disposables = CompositeDisposable()

    override fun fetchUserInfo(forceRefresh: Boolean) {
        // With no UnlockAction registered, nothing is sent and the view never hears back.
        val contentAction = ServiceLocator.get(UnlockAction::class.java)
        if (contentAction != null) {
            val d = contentAction.setUserProfile(forceRefresh, object : LoginCallback<Any?> {
                override fun onError(code: Int, message: String?) {
                    val userInfoView = this@UserInfoPresenterImpl.view
                    if (userInfoView != null) {
                        userInfoView.onUserInfoResult(message, false)
                    }
                }

                override fun onResult(result: Any?) {
                    val userInfo = result as ProfileBase.UserInfoData?
                    val userInfoView = this@UserInfoPresenterImpl.view
                    if (userInfoView != null) {
                        userInfoView.onUserInfoResult(null, true)
                    }
                }
            })
            // Keeping the disposable lets destroy cancel a call that is still pending; a null
            // return is not tracked.
            d?.let { disposables.add(it) }
        }
    }

    override fun attachView(view: UserInfoView) {
        this.view = view
    }

    override fun destroy() {
        disposables.dispose()
    }

    override fun detachView() {
        this.view = null
    }
}
