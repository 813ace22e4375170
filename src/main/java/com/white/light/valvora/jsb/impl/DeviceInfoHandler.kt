/*
 * Answers a web bridge request with device, app and screen details. handle picks a context, then
 * on an IO coroutine waits for the device id from DeviceIdManager. createDeviceInfoJson then reads
 * build fields, app version, display metrics, notification state and the top inset. The callback
 * runs on the main thread with code 0, or with code -4 and the exception message if the try block
 * throws.
 */
package com.white.light.valvora.jsb.impl

import androidx.annotation.Keep
import appcontext.ActivityTracker
import appcontext.AppContextHolder
import core.DisplayDensity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import locator.ServiceLocator
import notification.NotificationService

@Keep
class DeviceInfoHandler : JSBridgeHandler {
    @Keep
    data class DeviceInfo(
        val platform: String,
        val deviceId: String,
        val model: String,
        val osVersion: String,
        val apiVersion: String,
        val appVersion: String,
        val screenWidth: Int,   // 屏幕宽
        val screenHeight: Int,  // 屏幕高
        val devicePixelRatio: Float,       // 屏幕密度
        val notification: Boolean,         // 通知权限开关
        val safeAreaInsetTop: Int,        // 顶部安全区高度(dp)
        val navHeight: Int        // 导航栏高度，固定为 50

    )

    /**
     * Reads every value fresh on each call, except the system density, which is cached in
     * DisplayDensity after its first read.
     */
    private fun createDeviceInfoJson(deviceId: String): DeviceInfo {
        val model = Build.MODEL
        val os = Build.VERSION.RELEASE
        val api = Build.VERSION.SDK_INT.toString()
        /**
         * A missing package or a null versionName both become "unknown".
         */
        val version = try {
            AppContextHolder.appContext().packageManager.getPackageInfo(
                AppContextHolder.appContext().packageName, 0
            ).versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
        val width = AppContextHolder.resources().displayMetrics.widthPixels
        val height = AppContextHolder.resources().displayMetrics.heightPixels
        val density = AppContextHolder.resources().displayMetrics.density


        val notificationService =
            ServiceLocator.get(NotificationService::class.java)
        /**
         * No registered NotificationService counts as disabled, and an activity is passed only
         * when dramaApplication is set.
         */
        val notificationEnabled = notificationService?.isEnabled(
            if (AppContextHolder.dramaApplication != null) ActivityTracker.currentActivity() else null
        ) ?: false


        val topInset = AppContextHolder.topInset()
        val display =  Resources.getSystem()
        /**
         * A negative cachedDensity marks it as unset, so the system density is read once and
         * stored.
         */
        val cachedDensity = when {
            DisplayDensity.cachedDensity < 0 -> display.displayMetrics.density.also { DisplayDensity.cachedDensity = it }
            else -> DisplayDensity.cachedDensity
        }
        /**
         * Dividing by density gives dp and toInt truncates, e.g. 75 / 2.75 = 27.27 becomes 27.
         */
        val tInsetDp = (topInset / cachedDensity).toInt()

        return DeviceInfo(
            "Android",
            deviceId,
            model,
            os,
            api,
            version,
            width,
            height,
            density,
            notificationEnabled,
            tInsetDp,
            50
        )
    }


    override fun handle(data: String, callback: JSBridgeCallback) {
        // Prefers the application's context and falls back to AppContextHolder.context; if both
        // are null it throws synchronously, before any coroutine starts.
        val context = AppContextHolder.dramaApplication?.applicationContext
            ?: AppContextHolder.context
            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        val deviceIdManager = DeviceIdManager.getInstance(context)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val deviceId = deviceIdManager.awaitDeviceId()
                // A null id is sent as an empty string rather than failing.
                val json = createDeviceInfoJson(deviceId ?: "")
                withContext(Dispatchers.Main) {
                    callback.onResult(JSCallbackResult(0, "success", json))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The fallback info is built on the main thread with deviceId "unknown", so
                    // the page still receives device fields alongside the error.
                    val json = createDeviceInfoJson("unknown")
                    callback.onResult(JSCallbackResult(-4, e.message,json))
                }
            }
        }
    }

}
