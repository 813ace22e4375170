/*
 * Wraps an MMKV instance with typed save and get methods, where subclasses only supply the
 * instance through getKVInstance. Every call resolves that instance again through kvInstance.
 * Reads fall back to the given default when the key is missing. saveString treats null as removal,
 * and when MMKV rejects a write it logs and reports the pid, process name, instance id, key and
 * value length instead of throwing.
 */
package kvstore

import android.os.Process
import app.log.Logger3 as AppLogger
import app.log.Logger3 as ExceptionReporter
import process.ProcessInfo

/**
 * MMKV wrapper.
 */
abstract class KeyValueStore {

    abstract fun getKVInstance(): MMKVHolder

    /**
     * This is a getter, not a stored field: each access calls getKVInstance again, so the subclass
     * decides whether the same holder comes back.
     */
    val kvInstance: MMKVHolder get() = getKVInstance()

    open fun contains(key: String): Boolean = kvInstance.kv.containsKey(key)

    open fun clear() = kvInstance.kv.clearAll()

    open fun remove(key: String) = kvInstance.kv.removeValueForKey(key)

    open fun saveInt(key: String, value: Int) {
        kvInstance.kv.encode(key, value)
    }

    open fun getInt(key: String, defaultValue: Int): Int = kvInstance.kv.decodeInt(key, defaultValue)

    open fun saveLong(key: String, value: Long) {
        kvInstance.kv.encode(key, value)
    }

    open fun getLong(key: String, defaultValue: Long): Long = kvInstance.kv.decodeLong(key, defaultValue)

    open fun saveDouble(key: String, value: Double) {
        kvInstance.kv.encode(key, value)
    }

    open fun getDouble(key: String, defaultValue: Double): Double = kvInstance.kv.decodeDouble(key, defaultValue)

    open fun saveBoolean(key: String, value: Boolean) {
        kvInstance.kv.encode(key, value)
    }

    open fun getBoolean(key: String, defaultValue: Boolean): Boolean = kvInstance.kv.decodeBool(key, defaultValue)

    open fun saveString(key: String, value: String?) {
        value?.let {
            val kv = kvInstance.kv
            val encodeOk = kv.encode(key, value)
            if (!encodeOk) {
                val pid = Process.myPid()
                val processName = ProcessInfo.processName.value
                val mmapId = kv.mmapID()
                // Only the value's length goes into the report, never its contents.
                val valueLen = value.length
                val detail = "MMKV encode failed: " +
                        "pid=$pid, processName=$processName, mmapId=$mmapId, " +
                        "key=$key, valueLen=$valueLen"
                AppLogger.logWarning("MMKV", detail)
                ExceptionReporter.reportException(detail, "mmkv_encode_failed", false)
            }
        } ?: run {
            // A null value deletes the key, so a later getString returns the caller's default.
            remove(key)
        }
    }

    open fun getString(key: String, defaultValue: String?): String? {
        val value = kvInstance.kv.decodeString(
            key,
            defaultValue
        )
        // Falls back to defaultValue again if decoding yields null.
        return value ?: defaultValue
    }
}
