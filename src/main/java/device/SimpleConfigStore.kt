/*
 * Key-value store backed by the KvManager instance for the SIMPLE_CONFIG key.
 */
package device

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

class SimpleConfigStore : KeyValueStore() {
    override fun getKVInstance(): MMKVHolder {
        return KvManager.getInstance(KvManager.KvKey.SIMPLE_CONFIG)
    }
}
