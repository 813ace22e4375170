/*
 * Builds an ordered map of common parameters: platform (phone or pad), app identity and version,
 * OS, device model and brand, language, region, time zone and device identifiers. Because it is a
 * LinkedHashMap, insertion order is kept and device_id always comes last. The caller chooses
 * whether to block until a device ID is available or to take whatever getDeviceId returns at that
 * moment.
 */
package app.network

import android.content.res.Configuration
import android.icu.util.TimeZone
import android.os.Build
import android.text.TextUtils
import com.white.light.valvora.device.DeviceIdManager
import appcontext.AppContextHolder as AppContext
import services.AppServices
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kvstore.AppConfigRepository
import locator.ServiceLocator

object NetworkCommonParams {

    fun buildCommonQueryParams(awaitDid: Boolean): LinkedHashMap<String, String?> {
        val context = AppContext.get()
        val appServices = ServiceLocator.get(AppServices::class.java)
        val deviceManager = DeviceIdManager.getInstance(context)

        // Large and xlarge screen layouts count as a pad, while small and normal layouts report
        // Android.
        val isPad =
            (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE


        // Build values are only reported when the app services are registered
        val map = linkedMapOf(
            "platform" to if (isPad) "AndroidPad" else "Android",
            "app_id" to "YOUR_APP_ID",
            "update_version_code" to (if (appServices != null) 11702 else 0).toString(),
            "app_version" to if (appServices != null) "1.1.7" else null,
            "os_version" to Build.VERSION.RELEASE.orEmpty(),
            "os_name" to "Android",
            "device_model" to Build.MODEL.orEmpty(),
            "model" to Build.MODEL.orEmpty(),
            "brand" to Build.BRAND.orEmpty(),
            "language" to AppConfigRepository.getSystemLanguage(),
            "region" to Locale.getDefault().country.uppercase(Locale.getDefault()),
            "time_zone" to TimeZone.getDefault().id,
            "ut_did" to DeviceIdManager.getUtdid2(),
            "channel" to (if (appServices != null) "GooglePlay" else "")
        )

        if (awaitDid) {
            // runBlocking holds the calling thread until awaitDeviceId completes.
            val did = runBlocking { deviceManager.awaitDeviceId() }
            // An empty or null device ID stops the build with IOException, so no map is returned
            // without a device_id.
            if (TextUtils.isEmpty(did)) throw IOException("buildCommonQueryParams error: did null")
            map["device_id"] = did
        } else {
            map["device_id"] = deviceManager.getDeviceId()
        }

        return map
    }

    /**
     * Holds every key the map builds except ut_did and channel.
     */
    val commonParamKeys = setOf(
        "platform",
        "app_id",
        "update_version_code",
        "app_version",
        "os_version",
        "os_name",
        "device_model",
        "model",
        "brand",
        "language",
        "region",
        "device_id",
        "time_zone",
    )

}
