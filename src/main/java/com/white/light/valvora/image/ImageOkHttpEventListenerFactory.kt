/*
 * Gives OkHttp a new ImageOkHttpEventListener for each call, built from that call's request.
 */
package com.white.light.valvora.image

import okhttp3.Call
import okhttp3.EventListener

object ImageOkHttpEventListenerFactory : EventListener.Factory {
    override fun create(call: Call): EventListener {
        // OkHttp 会对每次请求调用一次 factory.create(call)，因此这里返回的是“单次请求实例”。
        // 该实例只服务这个 call 的生命周期，不会跨请求复用，避免状态串扰。
        return ImageOkHttpEventListener(call.request())
    }
}
