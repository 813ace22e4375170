/*
 * Answers location requests with a constant position and ignores the incoming data.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult

class LocationHandler : JSBridgeHandler {
    
    /**
     * Coordinates and accuracy are carried as strings, not numbers, in the reply.
     */
    data class LocationInfo(
        val latitude: String,
        val longitude: String,
        val accuracy: String
    )
    
    override fun handle(data: String, callback: JSBridgeCallback) {
        // 返回固定的位置信息
        val location = LocationInfo(
            latitude = "37.7749",
            longitude = "-122.4194",
            accuracy = "10.0"
        )
        
        /**
         * The reply is always code 0 with "success"; this handler has no error path.
         */
        callback.onResult(
            JSCallbackResult(
                0,"success",location
            )
        )
    }
}
