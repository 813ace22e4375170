/*
 * Forwards a JS bridge request to the NotificationService from ServiceLocator, passing the
 * activity, a source tag and a NotificationOpenCallback, then reports code 0, or -4 on any
 * exception. The companion's notifyJsNotificationOpen tells a WebViewActivity page to resume and
 * that the notification was opened, and it ignores any other activity.
 */
package com.white.light.valvora.jsb.impl

import android.app.Activity
import permission.PermissionManager
import locator.ServiceLocator
import notification.NotificationService
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import com.white.light.popkon.webview.WebViewActivity
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 推送管理
 */
class OpenNotificationHandler(
    val activity: WeakReference<Activity>,
    val permissionManager: WeakReference<PermissionManager>
) : JSBridgeHandler {

    companion object {
        @JvmStatic
        fun notifyJsNotificationOpen(activity: Activity) {
            if (activity !is WebViewActivity) return
            // 通知页面
            activity.notifyJsOnResume()
            // 调用 JS 的方法通知页面
            activity.callJsSendNotificationOpen()
        }
    }

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // If either weak reference is cleared, it returns without calling the callback.
            val activity = this.activity.get() ?: return
            permissionManager.get() ?: return
            val js = JSONObject(data)
            // Only "sign_push" maps to "sign_in"; any other value, or a missing field, maps to
            // null.
            val from = js.optString("from").let { source ->
                when (source) {
                    "sign_push" -> "sign_in"
                    else -> null
                }
            }
            // 调用通知服务
            ServiceLocator.get(NotificationService::class.java)?.openNotification(activity, from, NotificationOpenCallback(activity))
            // Success is reported even when no NotificationService is registered.
            callback.onResult(JSCallbackResult(0, "success"))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
