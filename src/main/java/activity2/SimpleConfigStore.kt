/*
 * Singleton key-value store backed by the SIMPLE_CONFIG holder from KvManager; every read and
 * write goes through the KeyValueStore base class.
 */
package activity2

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

/** 简单配置 KV 存储 */
class SimpleConfigStore private constructor() : KeyValueStore() {

    override fun getKVInstance(): MMKVHolder =
        KvManager.get(KvManager.KvKey.SIMPLE_CONFIG)

    companion object {
        @Volatile
        private var cached: SimpleConfigStore? = null

        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // instance, and the second check inside the lock stops two threads both creating one.
        val instance: SimpleConfigStore
            get() = cached ?: synchronized(this) {
                cached ?: SimpleConfigStore().also { cached = it }
            }
    }
}
