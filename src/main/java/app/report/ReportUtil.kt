/*
 * Sends analytics events to two SDKs, QtTrackAgent and AppLog, after merging each event's params
 * over a common set of device, user, app and attribution fields. report sends at once when
 * DeviceIdManager has a device id. Otherwise it queues a copy of the event in a bounded queue
 * guarded by pendingLock and starts a single coroutine on the IO dispatcher to send the queue once
 * the id is ready. attributes holds values that callers set through putAttribute, such as the
 * current tab name, which the base params read back.
 */
package app.report

import android.content.Context
import android.os.Build
import app.clipboard.AttributionHolder
import appcontext.AppContextHolder
import services.AppServices
import app.log.Logger3
import locator.ServiceLocator
import app.launch.AdSdkGate
import com.bytedance.applog.AppLog
import com.quick.qt.analytics.QtTrackAgent
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.login.model.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kvstore.AppConfigRepository
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object ReportUtil {
    private const val TAG = "ReportUtil"
    /**
     * When the queue already holds this many events, each new one evicts the oldest.
     */
    private const val MAX_PENDING_EVENTS = 200
    internal val attributes: ConcurrentHashMap<String, Any>? = ConcurrentHashMap<String, Any>()

    // Events reported before a device id is available wait here until they are flushed
    internal val pendingEvents = ArrayDeque<PendingEvent>(MAX_PENDING_EVENTS)
    internal val pendingLock = Any()

    /**
     * Checked and replaced only under pendingLock in report; Volatile keeps the current job
     * visible across threads.
     */
    @Volatile
    internal var reportJob: Job? = null
    private val reportScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun putAttribute(
        value: Any,
        key: String,
    ) {
        attributes?.put(key, value)
    }

    fun getAttribute(key: String): Any? = attributes?.get(key)

    /**
     * Example: flags 2 or 3 drop the params, while flags 0 or 4 keep them.
     */
    @JvmStatic
    fun report(
        eventName: String,
        params: Map<String, Any?>?,
        flags: Int = 0,
    ) {
        // bit 2 of flags drops the params
        val finalParams = if ((flags and 2) != 0) null else params
        // The application context is preferred; with neither an application nor a context set, the
        // call throws before anything is queued.
        val application = AppContextHolder.application
        val context: Context =
            if (application != null) {
                application.applicationContext
            } else {
                AppContextHolder.context
                    ?: error("ContextProvider not initialized. Call AppContext.init() first.")
            }
        val deviceId =
            DeviceIdManager
                .getInstance(context)
                .getDeviceId()
        // A null or blank id sends nothing now and falls through to queueing.
        if (!deviceId.isNullOrBlank()) {
            sendEventToProviders(context, deviceId, eventName, finalParams)
            return
        }

        // toMap copies the params, so later changes by the caller do not alter the queued event.
        val snapshot = finalParams?.toMap()
        synchronized(pendingLock) {
            if (pendingEvents.size >= MAX_PENDING_EVENTS) {
                pendingEvents.removeFirst()
                Logger3.d(TAG, 12, "pending events overflow, drop oldest. max=$MAX_PENDING_EVENTS", false)
            }
            pendingEvents.addLast(PendingEvent(eventName = eventName, params = snapshot))
        }

        synchronized(pendingLock) {
            // At most one flush job runs at a time; a finished or cancelled job is replaced. The job
            // waits for the device id, then sends the queue (DidReadyFlushJob).
            if (reportJob == null || !reportJob!!.isActive) {
                reportJob = reportScope.launch { DidReadyFlushJob().run() }
            }
        }
    }

    /**
     * Leaves the queue untouched while there is still no context or device id. Otherwise it takes
     * and clears the whole queue under the lock, then sends outside the lock in queued order, so
     * new reports can queue meanwhile.
     */
    private fun flushPendingEvents() {
        val context =
            AppContextHolder.application?.applicationContext
                ?: AppContextHolder.context
                ?: return
        val deviceId = DeviceIdManager.getInstance(context).getDeviceId()
        if (deviceId.isNullOrBlank()) return
        val events =
            synchronized(pendingLock) {
                val queued = pendingEvents.toList()
                pendingEvents.clear()
                queued
            }
        for (event in events) {
            sendEventToProviders(context, deviceId, event.eventName, event.params)
        }
    }

    /**
     * report leaves pageName null.
     */
    data class PendingEvent(
        val eventName: String,
        val params: Map<String, Any?>?,
        val pageName: String? = null,
    )

    internal fun sendEventToProviders(
        context: Context,
        deviceId: String,
        eventName: String,
        params: Map<String, Any?>?,
    ) {
        val allParams = LinkedHashMap<String, Any?>()
        val baseParams = LinkedHashMap<String, Any?>()
        val appLog = DeviceIdManager.getInstance(context)
        val userId = UserPreferencesRepository.getInstance().getUserId()
        /**
         * The login flag is sent as TRUE or FALSE and fills both user_is_login and user_is_auth.
         */
        val isUserLogin =
            UserPreferencesRepository
                .getInstance()
                .isLogin()
                .toString()
                .uppercase()
        // 服务项
        val mAppServices = ServiceLocator.getService(AppServices::class.java)
        baseParams.put("device_id", deviceId)
        baseParams.put("gdid", DeviceIdManager.getUtdid2())
        if (!userId.isNullOrEmpty()) {
            baseParams.put("user_id", userId)
        }
        baseParams.put("user_is_login", isUserLogin)
        baseParams.put("user_is_auth", isUserLogin)
        /**
         * user_unique_id is the user id when set, otherwise the device id.
         */
        baseParams.put("user_unique_id", if (userId.isNullOrEmpty()) deviceId else userId)
        baseParams.put("app_id", "YOUR_APP_ID")
        /**
         * If the label lookup throws, the package name is used instead.
         */
        val appName =
            try {
                val packageManager = context.packageManager
                packageManager
                    .getApplicationLabel(packageManager.getApplicationInfo(context.packageName, 0))
                    .toString()
            } catch (e: Exception) {
                context.packageName
            }
        baseParams.put("app_name", appName)
        /**
         * app_version and channel are filled only when AppServices is registered, otherwise they
         * are empty strings.
         */
        baseParams.put("app_version", if ((mAppServices) != null) "1.1.7" else "")
        baseParams.put("device_model", Build.MODEL ?: "")
        baseParams.put("os_name", "Android")
        baseParams.put("os_version", Build.VERSION.RELEASE ?: "")
        baseParams.put("language", AppConfigRepository.getSystemLanguage())
        baseParams.put("region", Locale.getDefault().country.uppercase(Locale.getDefault()))
        baseParams.put("current_region", Locale.getDefault().country.uppercase(Locale.getDefault()))
        baseParams.put("user_language", Locale.getDefault().language)
        baseParams.put("adlink_1st_session", 0)
        /**
         * tab_name reads the attribute stored under current_tab_name and is empty when unset.
         */
        baseParams.put("tab_name", getAttribute("current_tab_name") ?: "")
        baseParams.put("is_first_launch", AdSdkGate.isFirstLaunch().toString())
        baseParams.put("channel", if ((mAppServices) != null) "GooglePlay" else "")
        allParams.putAll(baseParams)

        var fromPushAttribution: LinkedHashMap<String, Any>? = null
        /**
         * Attribution fields are added only when an attribution exists, with each null field sent
         * as an empty string.
         */
        if (AttributionHolder.attribution != null) {
            fromPushAttribution = LinkedHashMap<String, Any>()
            fromPushAttribution.put("ad_link_id", AttributionHolder.attribution!!.adLinkId ?: "")
            fromPushAttribution.put("ad_distributor_id", AttributionHolder.attribution!!.adDistributorId ?: "")
            fromPushAttribution.put("ad_series_id", AttributionHolder.attribution!!.adSeriesId ?: "")
            fromPushAttribution.put("ad_video_id", AttributionHolder.attribution!!.adVideoId ?: "")
        }

        if (fromPushAttribution != null) {
            allParams.putAll(fromPushAttribution)
        }
        /**
         * Event params go in last, so they overwrite base or attribution keys of the same name,
         * such as current_region and user_language from RechargeReport.
         */
        if (params != null) allParams.putAll(params)
        Logger3.d("report-$eventName", 4, "eventName===$eventName allParams===$allParams", false)
        /**
         * QtTrackAgent receives the map including null values; the AppLog copy below drops blank
         * keys and null values.
         */
        QtTrackAgent.onEventObject(context, eventName, allParams, "")
        val gzEvent = JSONObject()
        for ((k, v) in allParams) {
            if (k.isBlank() || v == null) continue
            gzEvent.put(k, toJsonValue(v))
        }
        AppLog.onEventV3(eventName, gzEvent)
    }

    /**
     * Converts values recursively for JSONObject. Numbers, booleans, strings and JSON types pass
     * through, maps become JSONObject, and iterables or arrays become JSONArray with null items
     * skipped. Anything else becomes its toString text; for example, a Char becomes a one-letter
     * string.
     */
    private fun toJsonValue(v: Any): Any? =
        when (v) {
            is JSONObject, is JSONArray, is String, is Boolean, is Int, is Long, is Double, is Float,
            is Number,
            -> v

            is Map<*, *> -> {
                val obj = JSONObject()
                v.forEach { (k, vv) ->
                    val key = k?.toString().orEmpty()
                    if (key.isBlank() || vv == null) return@forEach
                    obj.put(key, toJsonValue(vv))
                }
                obj
            }

            is Iterable<*> -> {
                val arr = JSONArray()
                v.forEach { item ->
                    if (item != null) arr.put(toJsonValue(item))
                }
                arr
            }

            is Array<*> -> {
                val arr = JSONArray()
                v.forEach { item ->
                    if (item != null) arr.put(toJsonValue(item))
                }
                arr
            }

            else -> v.toString()
        }
}
