/*
 * A KeyValueStore bound to KvManager's SIMPLE_CONFIG instance, with one shared instance built on
 * the first call to get().
 */
package pushcore

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

/** The push state (go-out scene, player exit, prompt times, push ever enabled), in the SIMPLE_CONFIG store. */
class PreferenceStore : KeyValueStore() {
    override fun getKVInstance(): MMKVHolder = KvManager.getInstance(KvManager.KvKey.SIMPLE_CONFIG)

    companion object {
        // The default lazy is synchronized, so concurrent first calls still yield a single
        // PreferenceStore.
        private val instance by lazy { PreferenceStore() }

        fun get(): PreferenceStore = instance
    }
}
