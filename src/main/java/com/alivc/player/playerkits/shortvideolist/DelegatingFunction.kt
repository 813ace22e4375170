/*
 * Turns the NetworkConfig held as target into a Retrofit instance when invoked. The config's
 * timeouts, request limit and interceptor lists go into an OkHttpClient.Builder. The built client
 * is wrapped in TimeoutCallFactory, which Retrofit uses as its call factory, along with Gson
 * conversion and two call adapter factories.
 */
package com.alivc.player.playerkits.shortvideolist

import com.white.light.valvora.network.ApiResultCallAdapterFactory
import network.DebugInterceptors
import app.network.ClientRegistry as GsonProvider
import app.network.NetworkConfig
import network.NetworkEventListeners
import app.network.TimeoutCallFactory
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Shared function object: [kind] selects which callback runs on [target].
 */
class DelegatingFunction(val target: Any?, val kind: Int) : Function1<Any?, Any?> {

    /**
     * Every kind builds the Retrofit client, and a target or arg of the wrong type throws
     * ClassCastException at the cast.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            else -> {
                val config = target as NetworkConfig
                arg as String
                val builder = OkHttpClient.Builder()
                // All four timeouts are counts of seconds. callTimeout bounds the whole call,
                // while the other three bound the connect, read and write phases.
                builder.connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                builder.readTimeout(config.readTimeout, TimeUnit.SECONDS)
                builder.writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
                builder.callTimeout(config.callTimeout, TimeUnit.SECONDS)
                // A custom Dispatcher is installed only when maxRequests is set; otherwise OkHttp
                // keeps its default dispatcher. The value is narrowed with toInt, so a setting of
                // 64 caps concurrent requests at 64.
                if (config.maxRequests != null) {
                    val dispatcher = Dispatcher()
                    config.maxRequests?.let { dispatcher.maxRequests = it.toInt() }
                    builder.dispatcher(dispatcher)
                }
                // Application interceptors run in the order they are added: config ones first,
                // then debug ones, then the logging interceptor. Logging therefore sees each
                // request after all earlier interceptors have changed it.
                for (interceptor in config.interceptors) {
                    builder.addInterceptor(interceptor)
                }
                if (config.debug) {
                    for (interceptor in DebugInterceptors.interceptors.toList()) {
                        builder.addInterceptor(interceptor)
                    }
                }
                // Network interceptors run after all application interceptors, once for each
                // network exchange, redirects included.
                for (interceptor in config.networkInterceptors) {
                    builder.addNetworkInterceptor(interceptor)
                }
                // OkHttp asks this factory for a new event listener on each call.
                builder.eventListenerFactory(NetworkEventListeners.factory)
                if (config.debug) {
                    val loggingInterceptor = HttpLoggingInterceptor()
                    loggingInterceptor.level = if (config.debug) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                    builder.addInterceptor(loggingInterceptor)
                }
                val client = builder.build()
                // Retrofit tries call adapter factories in the order they are added, so
                // ApiResultCallAdapterFactory gets first pick of each return type and RxJava3
                // handles what it declines.
                return Retrofit.Builder()
                    .baseUrl(config.baseUrl)
                    .callFactory(TimeoutCallFactory(client))
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
                    .addCallAdapterFactory(ApiResultCallAdapterFactory())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
            }
        }
    }
}
