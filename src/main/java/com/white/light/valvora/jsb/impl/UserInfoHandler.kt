/*
 * Reads the logged-in user's profile from the LoginService found through ServiceLocator and
 * returns it to the front end as a flat UserInfo with code 0.
 */
package com.white.light.valvora.jsb.impl

import app.login.impl.LoginService
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import locator.ServiceLocator

class UserInfoHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // 获取用户信息
            val loginService = ServiceLocator.getService(LoginService::class.java)
            // A missing service or user leaves the string fields null instead of failing, so the
            // reply is still a success.
            val userInfo = loginService?.getUserInfo()
            val userId = userInfo?.userId
            val nickname = userInfo?.nickName
            val avatar = userInfo?.avatar
            val wallet = userInfo?.wallet
            val coin = wallet?.walletBalanceInfo?.coins ?: 0          // 默认值
            val vip = wallet?.isVip ?: false                          // 默认值
            val userResult = UserInfo(
                userId = userId,
                nickname = nickname,
                avatar = avatar,
                coin = coin,
                vip = vip
            )
            callback.onResult(JSCallbackResult(0, "success", userResult))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }

    /**
     * Payload sent back to the front end; coin falls back to 0 and vip to false when wallet data
     * is absent, so only the strings can be null.
     */
    data class UserInfo(
        val userId: String?,
        val nickname: String?,
        val avatar: String?,
        val coin: Int,
        val vip: Boolean
    )

}
