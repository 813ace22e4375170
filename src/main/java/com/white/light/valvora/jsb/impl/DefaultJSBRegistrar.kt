/*
 * Registers every named JS bridge handler on a `BridgeWebView` for one activity. Handlers that
 * need the activity, WebView or permission manager receive them through `WeakReference`, so they
 * do not keep them strongly reachable. The `setView` handler is given a callback that applies the
 * returned configuration to the activity when it is a `WebViewActivity`.
 */
package com.white.light.valvora.jsb.impl

import permission.PermissionManager
import android.app.Activity
import app.log.Logger3
import logging.ErrorLogger
import com.white.light.valvora.webview.BridgeWebView
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSCallbackResult
import com.white.light.valvora.webview.SetViewConfig
import com.white.light.popkon.webview.WebViewActivity
import com.white.light.valvora.webview.api.JSBRegistrar
import java.lang.ref.WeakReference

class DefaultJSBRegistrar : JSBRegistrar {
    override fun registerHandlers(webView: BridgeWebView, activity: Activity, permissionManager: PermissionManager) {
        // 注册各类处理器
        Logger3.debug("registerHandlers", "registerHandlers")
        webView.registerHandler("toast", ShowToastHandler())
        webView.registerHandler("showAd", ShowRewardAdHandler(WeakReference(activity)))
        webView.registerHandler("getDeviceInfo", DeviceInfoHandler())
        webView.registerHandler("getLocation", LocationHandler())
        webView.registerHandler("simulateError", ErrorHandler())
        // The handler gets a weak reference to the very WebView it is registered on, so it can
        // call back into that page.
        webView.registerHandler("callJS", CallJSHandler(WeakReference(webView)))
        webView.registerHandler("getCurrentTime", CallJSHandler(WeakReference(webView)))
        webView.registerHandler("open", OpenHandler(WeakReference(activity)))
        webView.registerHandler("close", CloseHandler(WeakReference(activity)))
        webView.registerHandler("openLoginPage", LoginHandler())
        webView.registerHandler("getUserInfo", UserInfoHandler())
        webView.registerHandler("logout", LogoutHandler())
        webView.registerHandler("delAccount", DeleteAccountHandler(WeakReference(activity)))
        webView.registerHandler("sendLog", EventHandler())
        webView.registerHandler("fetch", FetchHandler())
        // Both the activity and the permission manager are wrapped weakly for this handler.
        webView.registerHandler("openNotification", OpenNotificationHandler(WeakReference(activity),WeakReference(permissionManager)))
        webView.registerHandler("getStorage", GetStorageHandler())
        webView.registerHandler("setStorage", SetStorageHandler())
        webView.registerHandler("removeStorage", RemoveStorageHandler())
        webView.registerHandler("getExperiment", GetExperimentHandler())
        webView.registerHandler("update", UpdateHandler())
        webView.registerHandler("getProductInfo", GetProductInfo())
        webView.registerHandler("getProductsInfo", GetProductsInfo())
        webView.registerHandler("recharge", PurchaseProductHandler(WeakReference(activity)))
        // The callback is supplied at registration, so it serves every `setView` message for the
        // page's lifetime.
        webView.registerHandler("setView", SetViewHandler(call = object: JSBridgeCallback{
            override fun onError(error: JSCallbackResult) {

            }

            override fun onResult(result: JSCallbackResult) {
                result.data?.let {
                    // A payload that is not a `SetViewConfig` casts to null, and null is still
                    // passed on to `setView`.
                    val setViewConfig = result.data as? SetViewConfig
                    // Activities of any other type ignore the config.
                    if(activity is WebViewActivity){
                        ErrorLogger.log("setViewConfig====",setViewConfig?.toString(), "handleJsMessage")
                        activity.setView(setViewConfig)
                    }
                }
            }

        }))
    }
}
