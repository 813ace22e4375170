package kvstore

import android.os.Process
import app.log.AppLogger
import app.log.ExceptionReporter
import process.ProcessInfo

/**
 * MMKV wrapper.
 */
abstract class KeyValueStore {

    abstract val kvInstance: MMKVHolder

    open fun contains(key: String): Boolean = kvInstance.kv.b(key)

    open fun clear() = kvInstance.kv.clearAll()

    /**
     * Rules shared by all stores built on one MMKV instance; subclasses choose the instance.
     */
    open fun remove(key: String) = kvInstance.kv.q(key)

    open fun saveInt(key: String, value: Int) {
        kvInstance.kv.i(value, key)
    }

    open fun getInt(key: String, defaultValue: Int): Int = kvInstance.kv.e(defaultValue, key)

    open fun saveLong(key: String, value: Long) {
        kvInstance.kv.j(value, key)
    }

    open fun getLong(key: String, defaultValue: Long): Long = kvInstance.kv.f(defaultValue, key)

    open fun saveDouble(key: String, value: Double) {
        kvInstance.kv.k(key, value)
    }

    open fun getDouble(key: String, defaultValue: Double): Double = kvInstance.kv.d(key, defaultValue)

    open fun saveBoolean(key: String, value: Boolean) {
        kvInstance.kv.l(key, value)
    }

    open fun getBoolean(key: String, defaultValue: Boolean): Boolean = kvInstance.kv.c(key, defaultValue)

    /**
     * A null value deletes the key instead of storing anything.
     */
    open fun saveString(key: String, value: String?) {
        value?.let {
            val kv = kvInstance.kv
            val encodeOk = kv.m(key, value)
            // A failed write is logged and reported with process and instance details but not
            // thrown, so callers never see the failure.
            if (!encodeOk) {
                val pid = Process.myPid()
                val processName = ProcessInfo.processName.value
                val mmapId = kv.mmapID()
                val valueLen = value.length
                val detail = "MMKV encode failed: " +
                        "pid=$pid, processName=$processName, mmapId=$mmapId, " +
                        "key=$key, valueLen=$valueLen"
                AppLogger.logWarning("MMKV", detail)
                ExceptionReporter.reportException(detail, "mmkv_encode_failed", false)
            }
        } ?: run {
            remove(key)
        }
    }

    open fun getString(key: String, defaultValue: String?): String? {
        val value = kvInstance.kv.g(
            key,
            defaultValue
        )
        // Falls back to defaultValue when the read yields null.
        return value ?: defaultValue
    }
}
