/*
 * Names the JavaScript methods that native code calls, so the page and the app share one spelling
 * for each.
 */
package com.white.light.valvora.webview

object CallJsMethods{
    const val METHOD_RECHARGE = "recharge"
    /**
     * 开启推送的回调
     */
    const val METHOD_NOTIFICATION_OPEN = "notificationOpen"

    const val METHOD_AD_SHOW = "showAdStatus"

    const val METHOD_WEBVIEW_SHOW = "webviewShow"
    const val METHOD_WEBVIEW_HIDDEN = "webviewHidden"
}
