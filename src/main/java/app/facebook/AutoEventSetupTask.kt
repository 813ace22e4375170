/*
 * Runnable that asks the graph "app" endpoint whether auto event setup is enabled for the device's
 * advertiser ID, then stores the answer with processTime via com.facebook.q_2.a.m. It does nothing
 * when ErrorGuard has disabled com.facebook.q_2. Past that check, every path that completes sets
 * com.facebook.q_2.d to false, and any Throwable is reported to ErrorGuard instead.
 */
package app.facebook

import android.os.Bundle
import errorguard.ErrorGuard
import settings.AdvertisingIdInfo
import settings.AppSettingsManager

/**
 * 自动事件配置任务
 *
 * @param processTime 任务触发时间记录，用于更新配置时间戳
 */
class AutoEventSetupTask(
    @JvmField val processTime: Long
) : Runnable {

    override fun run() {
        if (ErrorGuard.isDisabled(com.facebook.q_2::class.java)) return
        try {
            if (!com.facebook.q_2.g.a()) {
                com.facebook.q_2.d.set(false)
                return
            }

            val appSettings = AppSettingsManager.getAppSettings(
                com.facebook.g_2.b(),
                false
            )

            // Null settings, disabled setup or a missing advertiser ID skip the request, and only
            // the flag reset below runs.
            if (appSettings != null && appSettings.autoEventSetupEnabled) {
                val infoProvider = AdvertisingIdInfo.Provider
                val adInfo = infoProvider.get(com.facebook.g_2.a())
                val adId = adInfo?.advertiserId()
                if (adId != null) {
                    val params = Bundle().apply {
                        putString("advertiser_id", adId)
                        putString("fields", "auto_event_setup_enabled")
                    }
                    val req = com.facebook.h_2.c_2.g(
                        null,
                        "app",
                        null
                    ).apply {
                        d = params
                    }
                    val json = req.c().b
                    // A response without a JSON body leaves the stored config unchanged, and a
                    // missing key is stored as false.
                    if (json != null) {
                        val cfg = com.facebook.q_2.h
                        cfg.c = json.optBoolean("auto_event_setup_enabled", false)
                        cfg.d = processTime
                        com.facebook.q_2.a.m(cfg)
                    }
                }
            }

            com.facebook.q_2.d.set(false)
        } catch (e: Throwable) {
            ErrorGuard.report(com.facebook.q_2::class.java, e)
        }
    }
}
