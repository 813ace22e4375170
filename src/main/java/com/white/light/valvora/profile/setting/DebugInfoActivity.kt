/*
 * Builds a plain-text dump of app, device, screen and user-session details and shows it in one
 * TextView, with the copy-all view wired to ClickHandler. Version, channel and app id are fixed
 * values when AppServices resolves from ServiceLocator and fallbacks otherwise. The device id is
 * read by blocking on a coroutine call, and the stored user id and tokens are appended as they
 * are.
 */
package com.white.light.valvora.profile.setting

import appcontext.AppContextHolder
import services.AppServices
import android.content.Context
import android.provider.Settings
import android.widget.TextView
import app.callback.ClickHandler
import com.white.light.valvora.R
import com.white.light.valvora.abtest.AbTestManager
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.skeleton.BaseActivity
import kotlinx.coroutines.runBlocking
import locator.ServiceLocator

class DebugInfoActivity : BaseActivity() {

    lateinit var tvContent: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_info
    }

    override fun initViews() {
        tvContent = findViewById(R.id.debug_content)
        val copyAll = findViewById<TextView>(R.id.copy_all)
        copyAll.setOnClickListener(ClickHandler(this, 1))
    }

    override fun initData() {
        val factory = DeviceIdManager.Companion
        val services = ServiceLocator.get(AppServices::class.java)
        // These four values depend only on whether AppServices resolves. For example, a null
        // lookup gives version unknown, versionCode 0, channel unknown and an empty app id.
        val versionName = if (services != null) "1.1.7" else "unknown"
        val versionCode = if (services != null) 11702 else 0
        val channel = if (services != null) "GooglePlay" else "unknown"
        val appid = if (services != null) "YOUR_APP_ID" else ""
        val app = AppContextHolder.dramaApplication
        val applicationContext: Context = if (app != null) {
            app.applicationContext
        } else {
            AppContextHolder.application
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        }
        val displayMetrics = applicationContext.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val density = displayMetrics.density
        val dpi = displayMetrics.densityDpi
        val manager = factory.getInstance(applicationContext)
        val deviceId: String? = try {
            // runBlocking waits for getDeviceId on the thread running initData. A thrown exception
            // and a null result both end up as unknown_device_id.
            runBlocking {
                manager.getDeviceId()
            }
        } catch (_: Exception) {
            null
        } ?: "unknown_device_id"
        factory.getInstance(applicationContext)
        // Unlike the device id, only a thrown exception yields unknown_utdid; a null return stays
        // null and is appended as the text null.
        val utdid: String? = try {
            DeviceIdManager.getUtdid2()
        } catch (_: Exception) {
            "unknown_utdid"
        }
        val overlayEnabled = Settings.canDrawOverlays(applicationContext)
        val preferences = UserPreferencesRepository.getInstance()
        val userId = preferences.getUserId()
        val accessToken = preferences.getAccessToken()
        val refreshToken = preferences.getRefreshToken()
        val ssid = AbTestManager.sessionId ?: ""
        val pushToken: String? = null
        // Each entry is key:value followed by a newline. A blank session id prints as unknown and
        // the null push token prints as null, and trimEnd below drops the final newline.
        val builder = StringBuilder()
            .append("version:").append(versionName).append(" versionCode:").append(versionCode).append('\n')
            .append("channel:").append(channel).append('\n')
            .append("device_id:").append(deviceId).append('\n')
            .append("appid:").append(appid).append('\n')
            .append("push_deviceId:").append(pushToken).append('\n')
            .append("utdid:").append(utdid).append('\n')
            .append("abtest_ssid:").append(if (ssid.isBlank()) "unknown" else ssid).append('\n')
            .append("screen: width:").append(width).append(" height:").append(height).append(" density:").append(density).append(" dpi:").append(dpi).append('\n')
            .append("canOverlay:").append(overlayEnabled).append('\n')
            .append("UserId: ").append(userId).append('\n')
            .append("access_token: ").append(accessToken).append('\n')
            .append("refresh_token: ").append(refreshToken).append('\n')
        tvContent.text = builder.toString().trimEnd()
    }
}
