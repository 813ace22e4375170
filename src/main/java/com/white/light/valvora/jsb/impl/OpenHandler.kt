/*
 * Handles a JS bridge routing request: it parses the JSON data for a url and an optional isReplace
 * flag, hands the url to ActivityNavigator.open and reports code 0. Empty data or a missing url
 * reports -3; any exception, malformed JSON included, reports -4 with its message.
 */
package com.white.light.valvora.jsb.impl

import android.app.Activity
import app.deeplink.ActivityNavigator
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 路由跳转
 */
class OpenHandler(val activity: WeakReference<Activity>) : JSBridgeHandler {

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // If the activity has been collected, it returns without calling either callback.
            val context = activity.get() ?: return
            //空判断
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "data字段不能为空"))
                return
            }
            val js = JSONObject(data)
            if (js.has("url").not()) {
                callback.onError(JSCallbackResult(-3, "url字段不能为空"))
                return
            }
            val url = js.getString("url")
            // A missing isReplace counts as false.
            val isReplace = js.has("isReplace") && js.getBoolean("isReplace")
            if (isReplace) {
                activity.get()?.finish()
            }
            //传递给 native 框架进行跳转
            ActivityNavigator.open(context, url)
            callback.onResult(JSCallbackResult(0, "success"))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
