/*
 * Starts an update for this app's own package name, ignoring the data argument. It answers 0 once
 * startUpdate returns, or -4 with the exception message if anything throws.
 */
package com.white.light.valvora.jsb.impl

import appcontext.ActivityTracker
import appcontext.AppContextHolder
import utils.ViewVisibilityUtils
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult

class UpdateHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        // The current activity is tried only when the drama application is set; if that activity
        // is null, the chain falls back to the application contexts and finally throws.
        try {
            // 获取基础Context（Activity或者Application）
            val baseContext = AppContextHolder.dramaApplication?.let { ActivityTracker.currentActivity() }
                ?: AppContextHolder.dramaApplication?.applicationContext
                ?: AppContextHolder.application
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")

            // 按包名发起更新
            ViewVisibilityUtils.startUpdate(
                baseContext, baseContext.packageName
            )
            // 回调成功结果
            callback.onResult(JSCallbackResult(0, "success"))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }

}
