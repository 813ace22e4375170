package locale

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

/** 语言选择 KV 存储 */
class AppInitializer private constructor() : KeyValueStore() {

    /**
     * Backed by the locale-language KV slot; the double-checked getter below creates at most one
     * instance.
     */
    override fun getKVInstance(): MMKVHolder =
        KvManager.get(KvManager.KvKey.LOCALE_LANGUAGE)

    companion object {
        @Volatile
        private var cached: AppInitializer? = null

        val instance: AppInitializer
            get() = cached ?: synchronized(this) {
                cached ?: AppInitializer().also { cached = it }
            }

        /** The app language: the stored choice, English when none was made. */
        @JvmStatic
        fun language(): String = instance.getString("language", "en") ?: "en"
    }
}
