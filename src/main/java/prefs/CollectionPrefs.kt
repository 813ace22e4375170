/*
 * A key-value store bound to KvManager's APP_CACHE instance; the inherited KeyValueStore methods
 * read and write there.
 */
package prefs

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

/** Favourites bookkeeping (collect_video_time). */
class CollectionPrefs : KeyValueStore() {
    override fun getKVInstance(): MMKVHolder = KvManager.get(KvManager.KvKey.APP_CACHE)
}
