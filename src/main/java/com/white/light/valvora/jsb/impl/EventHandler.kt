/*
 * Parses a JSON event payload from the web page and forwards its event name and optional params to
 * ReportUtil.report, then acknowledges with code 0. Empty input yields -3, and any parse or report
 * exception yields -4 with its message.
 */
package com.white.light.valvora.jsb.impl

import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import app.report.ReportUtil
import com.google.gson.Gson
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult

@Keep
class EventHandler : JSBridgeHandler {
    @Keep
    data class EventData(
        val event: String,
        val params: Map<String, Any>? = null
    )
    
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {

            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }
            val tt: TypeToken<EventData> = TypeToken.get(EventData::class.java)
            // Whitespace or a literal null makes fromJson return null, so the next access throws
            // and the catch reports -4.
            val eventData = Gson().fromJson( data, tt)

            ReportUtil.report(
                eventData.event,
                eventData.params?.toMap()
            )
            
            callback.onResult(JSCallbackResult(0, "success"))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }


}
