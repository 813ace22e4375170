/*
 * Startup task that initializes the TikTok Business SDK once. On success it starts tracking and,
 * only on first launch, requests the deferred deep link that DeferredDeeplinkCompletion handles.
 * Exceptions thrown while building the config or calling initializeSdk are caught and logged, not
 * propagated.
 */
package com.white.light.valvora.attribution.tiktok

import services.AppServices
import android.content.Context
import app.log.Logger3
import com.tiktok.TikTokBusinessSdk
import com.tiktok.TikTokBusinessSdk.LogLevel
import com.tiktok.TikTokBusinessSdk.TTConfig
import com.tiktok.TikTokBusinessSdk.TTInitCallback
import app.launch.AdSdkGate
import locator.ServiceLocator
import startup.InitTask

/**
 * TikTok Business SDK init task.
 * Initializes the SDK and, when allowed, fetches the deferred deep link.
 */
class TikTokAttributionInitTask : InitTask {

    override fun name(): String = "TikTokAttributionInitTask"

    override fun dependencies(): List<Class<out InitTask>> = emptyList()

    override fun runOnUIThread(): Boolean = true

    override fun timeout(): Long = 5000L

    override fun waitOnMainThread(): Boolean = false

    override fun run(context: Context) {
        // Returning here keeps initializeSdk from being called again with a fresh config.
        if (TikTokBusinessSdk.isInitialized()) {
            Logger3.event(TAG, 12, "TikTokAttributionInitTask skipped: SDK already initialized", false)
            return
        }
        runCatching {
            val appServices = ServiceLocator.get(AppServices::class.java)
            val services = ServiceLocator.get(AppServices::class.java)
            val tikTokAppId = "YOUR_TIKTOK_APP_ID"
            // The package name is set as the app ID, while the TikTok-specific ID is added below
            // only when it is non-blank.
            val builder = TTConfig(context.applicationContext, "YOUR_TIKTOK_APP_SECRET")
                .setAppId(context.packageName)
                .setLogLevel(LogLevel.NONE)
            if (tikTokAppId.isNotBlank()) {
                builder.setTTAppId(tikTokAppId)
            }

            TikTokBusinessSdk.initializeSdk(
                builder,
                object : TTInitCallback {
                    // Tracking and the deferred link fetch both start here, so neither happens
                    // when init fails.
                    override fun success() {
                        TikTokBusinessSdk.startTrack()
                        Logger3.event(TAG, 12, "TikTokAttributionInitTask initialized", false)
                        if (AdSdkGate.isFirstLaunch()) {
                            fetchDeferredDeeplink()
                        }
                    }

                    // A failure is only logged: no retry is scheduled and no deferred link is
                    // fetched.
                    override fun fail(code: Int, msg: String?) {
                        Logger3.e(TAG, "TikTokAttributionInitTask init failed: code=$code, msg=$msg")
                    }
                }
            )
        }.onFailure { e ->
            Logger3.e(TAG, "TikTokAttributionInitTask failed: ${e.message}")
        }
    }

    /**
     * Fetch deferred deep link.
     */
    private fun fetchDeferredDeeplink() {
        // A new completion object is created for each fetch; it holds no state of its own.
        TikTokBusinessSdk.fetchDeferredDeeplinkWithCompletion(DeferredDeeplinkCompletion())
    }

    companion object {
        private const val TAG = "TikTokAttribution"
    }
}
