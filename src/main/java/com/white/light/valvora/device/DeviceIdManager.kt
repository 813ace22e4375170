/*
 * Keeps one device-id manager per process and finds this device's id, either from a config store
 * or by having the backend register the device. getInstance creates the single manager.
 * ensureDeviceId and awaitDeviceId read the stored id and launch at most one registration job at a
 * time, guarded by lock, then wait at most five seconds on deviceIdState. getOrCreateDeviceId
 * builds a local id from an HMAC of the Android id, falling back to an earlier stored value or a
 * random backup id. A failed registration completes the waiters with null and clears the job, so
 * the next call starts a new attempt.
 */
package com.white.light.valvora.device

import appcontext.AppContextHolder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import android.content.Context
import android.provider.Settings
import app.log.Logger2
import app.log.Logger3
import com.ut.device.UTDevice
import device.RegisterDeviceIdCoroutine
import device.SimpleConfigStore
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import service.PrivacyService
import locator.ServiceLocator

class DeviceIdManager(val context: Context) {

    /**
     * Holds every stored value under its own key: the device id, the derived Android-id value and
     * the backup id.
     */
    internal val prefs : SimpleConfigStore = SimpleConfigStore()
    /** No device id was stored before this process made the manager: the app runs on this device for the first time. */
    val isNewDevice: Boolean = prefs.getString(KEY_DEVICE_ID, null).isNullOrBlank()
    /**
     * Set together with initialized, under lock, when ensureDeviceId finds a non-blank stored id;
     * getDeviceId returns it only when it is non-null and initialized is true.
     */
    @Volatile internal var currentDeviceId: String? = null
    /**
     * Guards initJob, the swap of deviceIdState and the pair initialized/currentDeviceId, so two
     * concurrent callers cannot launch two registrations.
     */
    internal val lock = Any()

    @Volatile internal var initialized = false
    /**
     * Non-null once a registration has been launched and until it fails; checking it under lock
     * keeps launches to one per attempt.
     */
    @Volatile private var initJob: Job? = null
    /** The backend has answered this device's registration with its device id. */
    @Volatile internal var registered = false
    /** This device's registration with the backend has not been answered yet. */
    val syncPending: Boolean get() = !registered

    /**
     * Callers read this under lock and then await it outside the lock. On failure it is completed
     * with null and then replaced, so callers who joined the failed attempt get null and later
     * callers wait on the next attempt.
     */
    @Volatile internal var deviceIdState = CompletableDeferred<String?>()

    companion object {
        private const val KEY_DEVICE_ID = "cached_device_id"
        private const val KEY_BACKUP_ID = "backup_device_id"
        private const val KEY_CACHED_ANDROID_ID = "cached_android_id"
        // Key for the HMAC in getOrCreateDeviceId; changing it changes every derived value, which
        // would then differ from the one already stored.
        private const val SALT = "com.white.light.valvora.device.SALT_v1"
        @Volatile private var instance: DeviceIdManager? = null

        /** What callers hold to make or find the manager: this companion. */
        val factory: Companion get() = this

        /** The id this device is known by before the backend answers (see getOrCreateDeviceId). */
        internal fun resolveDeviceId(manager: DeviceIdManager): String = manager.getOrCreateDeviceId()

        /** A failed registration: logged and reported; the next ensureDeviceId or awaitDeviceId tries again. */
        internal fun onRegisterFailed(manager: DeviceIdManager, e: Exception, startTime: Long) {
            val duration = System.currentTimeMillis() - startTime
            Logger3.e("DeviceId", "Failed to load device ID from:$startTime duration: $duration", e)
            Logger2.reportException(
                "register device error，${e.message}",
                "Device_Id",
                true,
            )
            // Complete and swap happen under the same lock that callers use to read the deferred,
            // so no caller can pick up a deferred that is already completed with null.
            synchronized(manager.lock) {
                manager.initJob = null
                manager.deviceIdState.complete(null)
                manager.deviceIdState = CompletableDeferred()
            }
        }

        fun getUtdid2(): String {
            return UTDevice.getUtdid(
                AppContextHolder.context,
            )
        }

        // Example: a 36-character UUID loses its four dashes to give 32 hex digits, the first 16
        // are kept, and the result is "backup_" plus 16 digits, 23 characters in all.
        private fun createBackupId(): String = UUID.randomUUID()
            .toString()
            .replace("-", "")
            .substring(0, 16)
            .let { "backup_$it" }

        // Double-checked locking on the volatile instance; the application context is kept, so the
        // context passed in is not retained.
        fun getInstance(context: Context): DeviceIdManager =
            instance ?: synchronized(this) {
                instance ?: DeviceIdManager(context.applicationContext).also {
                    instance = it
                }
            }

    }

    /**
     * Returns an empty string when the platform gives null or throws; getOrCreateDeviceId treats
     * that as an invalid id.
     */
    fun readAndroidId(): String {
        val privacyService = ServiceLocator.getOrNull<PrivacyService>()
        if (privacyService != null && privacyService.isChinaRegion()) {
            // 区域检查目前不影响读取结果
        }
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            Logger3.e("DeviceId", "Failed to get Android ID", e)
            ""
        }
    }

    /**
     * Even when a stored id marks the manager initialized, registration is still launched unless
     * one is running, and the caller waits for it.
     */
    suspend fun ensureDeviceId() {
        getCachedDeviceId()?.takeIf { it.isNotBlank() }?.let { cachedDeviceId ->
            synchronized(lock) {
                initialized = true
                currentDeviceId = getCachedDeviceId() ?: ""
            }
        }
        val deviceIdFlow: CompletableDeferred<String?>
        synchronized(lock) {
            if (initJob == null) {
                // A fresh scope is not tied to the caller, so the caller's cancellation or timeout
                // does not stop the registration.
                initJob = CoroutineScope(Dispatchers.IO).launch {
                    register()
                }
            }
            // Captured under lock so the await below uses this attempt's deferred even if a
            // failure swaps it right afterwards.
            deviceIdFlow = deviceIdState
        }
        // If nothing completes within 5000 ms, this throws TimeoutCancellationException while the
        // registration keeps running.
        withTimeout(5000L) {
            deviceIdFlow.await()
        }
    }

    /**
     * Returns at once when initialized, or when a non-blank id is stored, without starting
     * registration. Otherwise it waits up to 5000 ms and returns the deferred's value: null after
     * a failed registration. A timeout throws instead.
     */
    suspend fun awaitDeviceId(): String? {
        val deviceIdFlow: CompletableDeferred<String?>
        synchronized(lock) {
            if (initialized) {
                return currentDeviceId
            }
            val cachedDeviceId = getCachedDeviceId()
            if (cachedDeviceId != null && cachedDeviceId.isNotBlank()) {
                return cachedDeviceId
            }
            if (initJob == null) {
                initJob = CoroutineScope(Dispatchers.IO).launch {
                    register()
                }
            }
            deviceIdFlow = deviceIdState
        }
        return withTimeout(5000L) {
            deviceIdFlow.await()
        }
    }

    /** Registers this device with the backend (RegisterDeviceIdCoroutine), which answers the device id. */
    private suspend fun register() {
        RegisterDeviceIdCoroutine(this)()
    }
    internal fun getCachedDeviceId(): String? {
        val deviceId = prefs.getString(KEY_DEVICE_ID, null)
        Logger3.d("DeviceId", "getCachedDeviceId: $deviceId")
        return deviceId
    }
    /**
     * Never suspends or starts registration: it returns the in-memory id once initialized,
     * otherwise whatever the store holds, which may be null.
     */
    fun getDeviceId(): String? {
        val current = currentDeviceId
        return if (initialized && current != null) {
            current
        } else {
            Logger3.w("DeviceId", "DeviceIdManager not initialized. Call initialize() first.")
            getCachedDeviceId()
        }
    }
    private fun saveDeviceId(deviceId: String) {
        prefs.saveString(KEY_DEVICE_ID, deviceId)
        Logger3.d("DeviceId", "saveDeviceId: $deviceId")
    }
    /**
     * Uses three tiers: a valid Android id is hashed; otherwise a stored derived value that passes
     * isValidAndroidId is used; otherwise a backup id.
     */
    internal fun getOrCreateDeviceId(): String {
        val androidId = readAndroidId()

        return if (isValidAndroidId(androidId)) {
            // 正常情况下使用 android id
            try {
                val mac = Mac.getInstance("HmacSHA256")
                val key = SecretKeySpec(SALT.toByteArray(), "HmacSHA256")
                mac.init(key)
                val hashBytes = mac.doFinal(androidId.toByteArray())
                // HMAC-SHA256 gives 32 bytes, and each byte becomes two lowercase hex digits,
                // making 64 characters; keeping the first 32 keeps the first 16 bytes.
                hashBytes.joinToString("") { "%02x".format(it) }.substring(0, 32)
            } catch (e: Exception) {
                Logger3.e("DeviceId", "deriveDeviceId failed, fallback to backupId", e)
                createBackupId()
            }.let {
                Logger3.d(
                    "DeviceId",
                    "getOrCreateDeviceId# secretAndroidId: $it androidId: $androidId",
                )
                // The first derived value is stored and stays the answer: if the Android id later
                // hashes differently, the change is reported and the stored value is returned, so
                // the id does not move.
                val cachedAndroidId = prefs.getString(KEY_CACHED_ANDROID_ID, null)
                if (cachedAndroidId == null) {
                    prefs.saveString(KEY_CACHED_ANDROID_ID, it)
                    Logger3.d("DeviceId", "saveAndroidId: $it")
                    return@let it
                } else {
                    if (it != cachedAndroidId) {
                        Logger2.reportException(
                            "android id changed old:$cachedAndroidId new:$it",
                            "Android_ID",
                            false,
                        )
                        return@let cachedAndroidId
                    } else {
                        return@let it
                    }
                }
            }
        } else {
            // android id 无效时使用之前 cached 的 androidId
            val cachedAndroidId = prefs.getString(KEY_CACHED_ANDROID_ID, null)
            // A stored HMAC value is 32 hex characters and passes this check. A stored backup id,
            // saved when the HMAC threw, starts with "backup_" and fails it, so the backup tier is
            // used.
            if (cachedAndroidId != null && isValidAndroidId(cachedAndroidId)) {
                cachedAndroidId
            } else {
                // 最后使用随机生成的 backupId
                createBackupId().let {
                    val cachedId = prefs.getString(KEY_BACKUP_ID, null)
                    if (cachedId == null) {
                        prefs.saveString(KEY_BACKUP_ID, it)
                        it
                    } else {
                        cachedId
                    }
                }.also {
                    Logger3.d("DeviceId", "getOrCreateDeviceId# backupId: $it")
                    // Reported on every call that reaches this tier, not only the first.
                    Logger2.reportException(
                        "android id can not create or not valid : $androidId",
                        "Android_ID",
                        false,
                    )
                }
            }
        }
    }
    /**
     * 校验 Android ID 是否有效
     * 有效值为至少 15 位的十六进制字符串，且不在已知的无效值中
     */
    private fun isValidAndroidId(id: String): Boolean {
        // Checks run in order: blank, the listed values, length, then an anchored pattern that
        // requires every character to be hex. Example: 14 hex digits fail the length check, and 16
        // characters with a "g" fail the pattern.
        if (id.isBlank()) return false
        // 已知的无效值
        val invalidIds = setOf(
            "9774d56d682e549c",
            "0000000000000000",
            "1111111111111111",
        )
        if (id in invalidIds) return false
        // 长度至少 15 位
        if (id.length < 15) return false
        // 必须是十六进制字符
        val hexPattern = "^[0-9a-fA-F]+$".toRegex()
        return hexPattern.matches(id)
    }
}
