/*
 * Uses the same APP_CACHE instance as CollectionPrefs, so the keys of both stores live in one
 * backing store and must not collide.
 */
package prefs

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

/** Per-video play progress ("progress_<vid>") and the last local history. */
class HistoryPrefs : KeyValueStore() {
    override fun getKVInstance(): MMKVHolder = KvManager.get(KvManager.KvKey.APP_CACHE)
}
