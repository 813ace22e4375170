/*
 * Finishes the hosting activity when the page asks to close. It replies code 0 on return and -4
 * with the exception message if finishing throws.
 */
package com.white.light.valvora.jsb.impl

import android.app.Activity
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import java.lang.ref.WeakReference

class CloseHandler(val activity:WeakReference<Activity>):JSBridgeHandler {
    override fun handle(
        data: String,
        callback: JSBridgeCallback
    ) {
        try {
            activity.get()?.let {
                it.finish() // 关闭当前页面
            }
            // This runs even when the weak reference is already empty.
            callback.onResult(JSCallbackResult(0,"success"))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
