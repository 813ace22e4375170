/*
 * Shows a toast with the "message" string from the front end's JSON and answers through the
 * callback. It replies -3 for empty input or a missing field, -4 with the exception text for any
 * other failure, and 0 once the toast call returns.
 */
package com.white.light.valvora.jsb.impl

import appcontext.AppContextHolder
import toast.ToastUtil
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONObject

class ShowToastHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // 参数校验
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }

            // 解析 JSON 数据
            val jsonObject = JSONObject(data)
            if (jsonObject.has("message")) {
                val message = jsonObject.getString("message")
                // Prefers the drama application's context, falls back to the plain application,
                // and throws if neither is set; the catch turns that into a -4 reply.
                ToastUtil.show(
                    AppContextHolder.dramaApplication?.applicationContext ?: AppContextHolder.application ?: throw IllegalStateException(
                        "ContextProvider not initialized. Call AppContext.init() first."
                    ), message)
                callback.onResult(JSCallbackResult(0, "success"))
            } else {
                callback.onError(JSCallbackResult(-3, "message字段不能为空"))
            }
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message.toString()))
        }
    }

}
