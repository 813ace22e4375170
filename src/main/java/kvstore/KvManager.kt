/*
 * Hands out one cached MMKVHolder per KvKey. The first get of a key initializes MMKV and opens the
 * instance named by its mmapId, and later calls reuse it; the other static getters are aliases of
 * get.
 */
package kvstore

import java.util.concurrent.ConcurrentHashMap

/**
 * The app's MMKV instances, one per [KvKey], each opened once on first use.
 */
class KvManager {

    /**
     * Every key opens in single-process mode.
     */
    enum class KvKey(val mmapId: String, val multiProcess: Boolean) {
        SIMPLE_CONFIG("simple_config", false),
        LOCALE_LANGUAGE("locale_language", false),
        USER_SENSITIVE("user_sensitive", false),
        APP_CACHE("app_cache", false),
        JS_STORE("js_store", false),
        PAYMENT_INFO("payment_info", false),
    }

    companion object {
        private val holders = ConcurrentHashMap<KvKey, MMKVHolder>()

        @JvmStatic
        fun initialize() = MMKVInitializer.initialize()

        /**
         * Under concurrent first calls the block may run more than once for a key, but getOrPut
         * keeps only one stored holder.
         */
        @JvmStatic
        fun get(key: KvKey): MMKVHolder = holders.getOrPut(key) {
            // Runs before each new instance is opened, so get works without an earlier initialize
            // call.
            initialize()
            MMKVHolder(MMKVInstanceProvider(key.multiProcess, key.mmapId).invoke(key.mmapId))
        }

        @JvmStatic fun getInstance(key: KvKey): MMKVHolder = get(key)
        @JvmStatic fun getStore(key: KvKey): MMKVHolder = get(key)
        @JvmStatic fun forKey(key: KvKey): MMKVHolder = get(key)
        @JvmStatic fun getKv(key: KvKey): MMKVHolder = get(key)
        @JvmStatic fun getKvHolder(key: KvKey): MMKVHolder = get(key)
    }
}
