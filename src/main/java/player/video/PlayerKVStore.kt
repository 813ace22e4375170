/*
 * Key-value store for player settings, backed by KvManager's shared SIMPLE_CONFIG instance.
 */
package player.video

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.KvManager.KvKey
import kvstore.MMKVHolder

internal class PlayerKVStore: KeyValueStore() {
    override fun getKVInstance(): MMKVHolder {
        return KvManager.getInstance(KvKey.SIMPLE_CONFIG)
    }
}
