/*
 * Parses the front end's JSON into a SetViewConfig and reports it twice: the per-call callback
 * gets a plain success, while the callback given at construction gets the parsed config.
 */
package com.white.light.valvora.jsb.impl

import com.google.gson.Gson
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import com.white.light.valvora.webview.SetViewConfig
import com.google.gson.reflect.TypeToken

class SetViewHandler(val call: JSBridgeCallback) : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // 参数校验
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }

            // 解析 JSON 数据
            val mgson = Gson()
            val stepInfo = mgson.fromJson(data, TypeToken.get(SetViewConfig::class.java))
            callback.onResult(JSCallbackResult(0, "success"))
            // Runs only after the success reply, and only if parsing succeeded; a parse failure
            // skips both replies and answers -4 instead.
            call.onResult(JSCallbackResult(0, "success", stepInfo))

        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }

}
