/*
 * Wraps the AppLog SDK for A/B experiments. initialize configures and starts AppLog, then
 * registers an observer that stores the latest session id and remote A/B config. Lookups check a
 * local override first; otherwise they use either AppLog.getAbConfig, or the observer's cached
 * config followed by AppLog's full config, and fall back to the default. Local overrides are
 * loaded from a key-value store only in debuggable builds. Shared state sits in volatile fields
 * and a concurrent map, because SDK callbacks write it and callers may read it from other threads.
 */
package com.white.light.valvora.abtest

import android.content.Context
import android.content.pm.ApplicationInfo
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder
import locator.ServiceLocator
import app.log.Logger3
import org.json.JSONObject
import services.AppServices
import java.util.concurrent.ConcurrentHashMap

/**
 * 容易引起崩溃的调用也需要try，不然影响AB实验影响app启动
 */
object AbTestManager {
    private const val TAG = "ABTestManager"

    private const val LOG_DOMAIN = "https://gator.uba.ap-southeast-1.volces.com"

    private const val TAB_DOMAIN = "https://tab.ab.ap-southeast-1.volces.com"

    //缓存本地的实验覆盖配置
    private val localOverrides = ConcurrentHashMap<String, Any>()

    /**
     * Set only after AppLog.init and observer registration both succeed, so a failed attempt
     * leaves it false and a later initialize call tries again.
     */
    @Volatile
    private var initialized = false

    /**
     * Ensures registerDataObserver adds at most one observer, even if initialize runs again after
     * an earlier failure.
     */
    @Volatile
    private var observerRegistered = false

    /**
     * Taken from FLAG_DEBUGGABLE during initialize, and decides whether local overrides are
     * loaded.
     */
    @Volatile
    private var debuggable = false

    /**
     * Latest ssid reported by AppLog, either when ids load or when a remote id changes; null until
     * the first callback arrives.
     */
    @Volatile
    var sessionId: String? = null
        private set

    /**
     * Last A/B config delivered by onRemoteAbConfigGet; getValue reads it before asking AppLog
     * when useAbConfigApi is false.
     */
    @Volatile
    private var remoteAbConfig: JSONObject? = null

    /**
     * Only three callbacks store anything, and the others are empty; they write the volatile
     * fields directly so readers on other threads see the new values.
     */
    class AbTestDataObserver() : IDataObserver {
        override fun onIdLoaded(did: String, iid: String, ssid: String) {
            sessionId = ssid
        }

        override fun onRemoteIdGet(
            changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String,
            oldSsid: String, newSsid: String
        ) {
            sessionId = newSsid
        }

        override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
        }

        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
            Logger3.log(TAG, 12, "onRemoteAbConfigGet:changed=" + changed + ",abConfig=" + abConfig, false)
            remoteAbConfig = abConfig
        }

        override fun onAbVidsChange(vids: String, extVids: String) {
        }
    }

    data class Options(
        val reportDomain: String = LOG_DOMAIN,
        val abDomain: String = TAB_DOMAIN,
        val autoStart: Boolean = true,
        val autoTrackEnabled: Boolean = false,
        val pickerEnable: Boolean = false,
        val abEnable: Boolean = true,
        val macEnable: Boolean = false,
        val imeiEnable: Boolean = false,
        val oaidEnable: Boolean = false,
        val iccIdEnabled: Boolean = false,
        val serialNumberEnable: Boolean = false,
        val operatorInfoEnabled: Boolean = false,
        val clearABCacheOnUserChange: Boolean = true,
        val trackCrashEnabled: Boolean = false,
    )

    fun initialize(context: Context, options: Options) {
        /**
         * Returns at once after a successful initialization.
         */
        if (initialized) return
        /**
         * The channel is "GooglePlay" when an AppServices instance is registered and empty
         * otherwise; an empty channel makes initialize stop before AppLog is touched, leaving
         * initialized false.
         */
        val channel = ServiceLocator.get(AppServices::class.java)?.let { "GooglePlay" }.orEmpty()
        if (channel.isBlank()) {
            Logger3.debug(TAG, "initialize skipped: channel is blank")
            return
        }
        val appServices = ServiceLocator.get(AppServices::class.java)
        /**
         * Bitwise AND with FLAG_DEBUGGABLE is non-zero only when that bit is set in flags.
         */
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // 本地覆盖配置只在可调试包中生效
        if (debuggable) {
            restoreLocalOverrides()
        } else {
            // Release builds keep the map empty, so getLocalOverride returns null for every key.
            localOverrides.clear()
        }
        runCatching {
            val config = InitConfig("YOUR_APP_ID", channel)
            val uriConfig = UriConfig.createByDomain(options.reportDomain, null)
            // The endpoint path is appended directly to abDomain, so an abDomain ending in a slash
            // yields a double slash.
            uriConfig.setAbUri(options.abDomain + "/service/2/abtest_config/")
            config.setUriConfig(uriConfig)
            config.setAutoStart(options.autoStart)
            config.setAutoTrackEnabled(options.autoTrackEnabled)
            config.setAbEnable(options.abEnable)
            config.setLogEnable(false)
            config.setMacEnable(options.macEnable)
            config.setImeiEnable(options.imeiEnable)
            config.setOaidEnabled(options.oaidEnable)
            config.setIccIdEnabled(options.iccIdEnabled)
            config.setSerialNumberEnable(options.serialNumberEnable)
            config.setOperatorInfoEnabled(options.operatorInfoEnabled)
            config.clearABCacheOnUserChange(options.clearABCacheOnUserChange)
            AppLog.setEncryptAndCompress(true)
            AppLog.init(context.applicationContext, config)
            // The observer is added only after init, and initialized is set only after both steps
            // complete.
            registerDataObserver()
            initialized = true
            Logger3.log(TAG, 12, "initialize success. channel=" + channel, false)
        }.onFailure { t ->
            Logger3.error(TAG, "Rangers AppLog initialize failed", t)
            // Any exception from building the config, from init or from registering the observer
            // ends up here, and resetting the flag lets the next initialize call retry.
            synchronized(this) {
                initialized = false
            }
        }
    }

    /**
     * Copies each non-null member of a stored JSON object into localOverrides. For example,
     * {"a":true,"b":null} leaves only a=true. A missing, blank or unparsable string leaves the map
     * empty.
     */
    private fun restoreLocalOverrides() {
        runCatching {
            val json = ConfigStore.getString("abtest_local_override_json", null) ?: ""
            localOverrides.clear()
            if (!json.isBlank()) {
                val source = JSONObject(json)
                for (key in source.keys()) {
                    val value = source.opt(key)
                    if (value != null && value !== JSONObject.NULL) {
                        localOverrides[key] = value
                    }
                }
            }
        }.onFailure { t ->
            Logger3.error(TAG, "restoreLocalOverrides failed", t)
            localOverrides.clear()
        }
    }

    fun setUserUniqueId(
        userId: String?,
    ) {
        try {
            // A null id becomes empty, and surrounding whitespace is removed, e.g. " u1 " becomes
            // "u1".
            val normalizedUserId = userId?.trim().orEmpty()
            AppLog.setUserUniqueID(normalizedUserId)
            try {
                // Caught separately so that a failed pull still lets the log line below run once
                // the id is set.
                AppLog.pullAbTestConfigs()
            } catch (e: Throwable) {
                Logger3.error(TAG, "pullAbTestConfigs failed", e)
            }
            // Logs only whether the id is empty, never the id itself.
            Logger3.log(
                TAG,
                12,
                "setUserUniqueId done. uid=" + if (normalizedUserId.isBlank()) "<empty>" else "***",
                false,
            )
        } catch (t: Throwable) {
            Logger3.error(TAG, "setUserUniqueId failed", t)
        }
    }

    /** Tags this device's reports with the A/B version [vid] that the app chose itself. */
    fun setExternalAbVersion(vid: String) {
        try {
            AppLog.setExternalAbVersion(vid)
        } catch (t: Throwable) {
            Logger3.error(TAG, "setExternalAbVersion failed", t)
        }
    }

    /**
     * Uses false as the default, so a missing key yields false. Strings count only if they are
     * exactly "true" or "false". Numbers are true when their Int value is non-zero, so 0.5
     * truncates to 0 and gives false.
     */
    fun getBoolean(key: String, useAbConfigApi: Boolean): Boolean {
        return when (val value = getValue(key, false, useAbConfigApi)) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull() ?: false
            is Number -> value.toInt() != 0
            else -> false
        }
    }

    /**
     * Always goes through AppLog.getAbConfig after local overrides. Doubles and floats are
     * truncated, so 3.9 gives 3, and non-numeric strings fall back to defaultValue.
     */
    fun getLong(key: String, defaultValue: Long): Long {
        return when (val value = getValue(key, defaultValue, true)) {
            is Long -> value
            is Int -> value.toLong()
            is Double -> value.toLong()
            is Float -> value.toLong()
            is String -> value.toLongOrNull() ?: defaultValue
            is Number -> value.toLong()
            else -> defaultValue
        }
    }

    /**
     * [useAbConfigApi] 为 true 时直接走 AppLog.getAbConfig，否则先查回调缓存的配置，再查 AppLog 全量配置。
     */
    fun getValue(
        key: String,
        defaultValue: Any,
        useAbConfigApi: Boolean,
    ): Any? {
        // In debuggable builds, a local override wins over every remote source.
        getLocalOverride(key)?.let { return it }
        return if (!useAbConfigApi) {
            // The callback cache is checked first, then the SDK's full config; an exception from
            // the SDK counts as not found.
            findValue(key, remoteAbConfig)
                ?: runCatching { findValue(key, AppLog.getAllAbTestConfigs()) }.getOrNull()
                ?: defaultValue
        } else {
            // Either an exception or a null result from getAbConfig falls back to defaultValue.
            runCatching { AppLog.getAbConfig(key, defaultValue) }.getOrNull() ?: defaultValue
        }
    }

    /**
     * An entry is either a plain value or an object holding the value under "val": {"k":{"val":3}}
     * gives 3 and {"k":5} gives 5. A missing key, a JSON null, or a wrapper without a non-null
     * "val" gives null, so the caller moves on to the next source.
     */
    private fun findValue(key: String, source: JSONObject?): Any? {
        if (source == null) return null
        val raw = source.opt(key) ?: return null
        if (raw === JSONObject.NULL) return null
        if (raw is JSONObject) {
            val value = raw.opt("val") ?: return null
            if (value === JSONObject.NULL) return null
            return value
        }
        return raw
    }

    private fun getLocalOverride(key: String): Any? {
        return localOverrides[key]
    }

    private fun registerDataObserver() {
        // An unlocked fast check is followed by a second check under the lock, so the flag flips
        // only once. Because it flips before addDataObserver runs, a failed add is not retried.
        if (observerRegistered) return
        synchronized(this) {
            if (observerRegistered) return
            observerRegistered = true
        }
        val observer = AbTestDataObserver()
        try {
            AppLog.addDataObserver(observer)
        } catch (t: Throwable) {
            Logger3.error(TAG, "addDataObserver failed", t)
        }
    }

    /**
     * Key-value store backed by KvManager's SIMPLE_CONFIG store, which restoreLocalOverrides reads
     * the override JSON from.
     */
    private object ConfigStore : KeyValueStore() {
        override fun getKVInstance(): MMKVHolder =
            KvManager.getStore(KvManager.KvKey.SIMPLE_CONFIG)
    }
}
