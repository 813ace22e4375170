package com.white.light.valvora.webview.api

import permission.PermissionManager
import android.app.Activity
import com.white.light.valvora.webview.BridgeWebView

/**
 * JS Bridge 处理器注册器
 * 用于向 BridgeWebView 注册 JS Bridge 方法处理器
 */
fun interface JSBRegistrar {
    /**
     * Each implementation registers its handlers on the given BridgeWebView.
     */
    fun registerHandlers(webView: BridgeWebView, activity: Activity, permissionManager: PermissionManager)
}
