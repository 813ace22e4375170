/*
 * Implements UnlockAction by creating the profile tab fragment and by sending a set-user-profile
 * request that carries the enable flag. The API is built lazily from ProfileApiProvider on first
 * use, and the call is wrapped by NetworkRxUtils.toSafeSingleAlt. The result is routed to success
 * and error handlers, and both handlers receive the caller's callback.
 */
package com.white.light.valvora.profile.impl

import profilecallbacks.ProfileApiProvider
import profilecallbacks.UserProfileError
import profilecallbacks.UserProfileSuccess
import app.profile.UnlockAction
import com.white.light.valvora.login.model.SetUserProfileRequest
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.profile.ProfileFragment
import io.reactivex.rxjava3.disposables.Disposable as RequestHandle
import app.callback.LoginCallback
import userapi.ProfileApi
import lazyinit.LazyFactory
import lazyinit.LazyValue

class ProfileServiceImpl : UnlockAction {
    val apiLazy: LazyValue<ProfileApi> = LazyFactory.create(ProfileApiProvider())

    override fun createProfileFragment(): ProfileFragment {
        return ProfileFragment()
    }

    override fun setUserProfile(
        enable: Boolean,
        callback: LoginCallback<Any?>?
    ): RequestHandle? {
        val single = NetworkRxUtils.toSafeSingleAlt(
            apiLazy.getValue().setUserProfile(
                SetUserProfileRequest(enable)
            )
        )
        val onSuccess = UserProfileSuccess(enable, callback)
        val onError = UserProfileError(callback)
        // The returned handle is an RxJava Disposable, so the caller can dispose of the pending
        // request.
        return NetworkRxUtils.subscribeResult(single, onSuccess, onError)
    }


}
