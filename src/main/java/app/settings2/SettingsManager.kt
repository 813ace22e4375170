package app.settings2

import android.content.Context
import app.log.Logger3
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.tasks.await

/**
 * Manages Firebase Remote Config values.
 */
object SettingsManager {
    /** Tag used for logging. */
    private const val TAG = "SettingsManager"

    /** Singleton instance of Firebase Remote Config. */
    lateinit var remoteConfig: FirebaseRemoteConfig

    /** A concurrent (thread-safe) cache for remote config values. */
    private val valueCache = ConcurrentHashMap<String, Any>()

    /**
     * A concurrent (thread-safe) cache keeping the first value read for each key.
     */
    private val fallbackCache = ConcurrentHashMap<String, Any>()

    /**
     *  A map of all currently registered listeners.
     */
    val listeners = ConcurrentHashMap<String, (success: Boolean) -> Unit>()

    /** 最后一次请求配置信息的结果 */
    @Volatile
    var lastFetchResult: Boolean? = null


    /** Takes the Remote Config instance; the first fetch is [fetchAndActivate]. */
    fun initialize(context: Context) {
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    /** [listener] hears the result of every later fetch. */
    fun registerSettings(listener: (success: Boolean) -> Unit) {
        listeners[listener.javaClass.name] = listener
    }

    /**
     * The JSON value of [key] read into the class of [defaultValue]; [defaultValue] when the key is
     * absent or its value can't be read.
     */
    fun <T : Any> getSettings(key: String, defaultValue: T): T {
        if (!hasKey(key)) return defaultValue
        return try {
            Gson().fromJson(remoteConfig.getString(key), defaultValue.javaClass) ?: defaultValue
        } catch (e: Exception) {
            Logger3.error(TAG, "Failed to parse object for key: $key", e)
            defaultValue
        }
    }

    /**
     * Returns whether Remote Config is initialized and holds a value for [key].
     */
    internal fun hasKey(key: String): Boolean {
        // Calls made before remoteConfig is assigned return false instead of throwing.
        if (!::remoteConfig.isInitialized) return false
        return try {
            remoteConfig.all.containsKey(key)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the remote sample ratio, cached after the first read.
     */
    fun getSampleRatio(): String {
        val extractor = SampleRatioSupplier()
        val invoker = SampleRatioInvoker(extractor)

        // Get or fetch exact remote value.
        val value =
            valueCache.computeIfAbsent("perf_sample_ratio") { key -> invoker.invoke(key) } as String

        // Set the cached value for fallback.
        fallbackCache.putIfAbsent("perf_sample_ratio", value)

        return value
    }


    /**
     * 检查并输出Firebase Remote Config中的所有参数
     */
    fun logAllKeys() {
        // Throws if remoteConfig has not been assigned yet.
        val all = remoteConfig.all
        if (all.isEmpty()) {
            Logger3.info(TAG, "Remote Config all keys: (empty)")
            return
        }

        val sb = StringBuilder()
        sb.append("Remote Config all keys (${all.size}):\n")

        all.entries
            .sortedBy { it.key }
            .forEach { (key, value) ->
                val source =
                    when (value.source) {
                        FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> "DEFAULT"
                        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> "REMOTE"
                        else -> "STATIC"
                    }
                val valueStr = value.asString()
                sb.append("  [$source] $key = $valueStr\n")
            }

        Logger3.info(TAG, sb.toString())
    }

    /**
     * Records [status] and passes it to all registered listeners.
     */
    fun notifyListeners(status: Boolean) {
        // The result is set before listeners run, so listeners can read it.
        lastFetchResult = status
        listeners.values.forEach {
            it.invoke(status)
        }
    }

    /**
     * 拉取并激活配置数据
     */
    suspend fun fetchAndActivate(): Boolean {
        return try {
            val fetchTask = remoteConfig.fetchAndActivate()
            // True only when newly fetched values were activated. A successful fetch with no
            // changes also gives false.
            val updated = fetchTask.await()
            val currentTime = System.currentTimeMillis()
            // Cleared only after a successful fetch, so the next read gets the newly active value.
            // After a failure, cached values stay.
            valueCache.clear()

            Logger3.info(TAG, "Remote Config latest cache cleared")

            Logger3.info(TAG, "Remote Config fetch and activate result: $updated")

            // Check and log all available keys for debug
            logAllKeys()

            // Notify all listeners that fetchAndActivate has completed.
            notifyListeners(updated)

            updated
        } catch (e: Exception) {
            Logger3.error(TAG, "Failed to fetch and activate Remote Config", e)

            // Listeners cannot tell a failure from a fetch that changed nothing.
            notifyListeners(false)

            false
        }
    }
}
