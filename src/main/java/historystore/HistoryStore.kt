/*
 * Persists one HistoryItem as JSON under a single preferences key through a shared lazy instance;
 * each save replaces the previous one.
 */
package historystore

import com.google.gson.Gson
import com.white.light.valvora.service.data.HistoryItem
import prefs.HistoryPrefs

/** Keeps the last history the player saved, on this device. */
class HistoryStore private constructor() {
    private val prefs = HistoryPrefs()
    private val gson = Gson()

    fun save(item: HistoryItem) {
        prefs.saveString(KEY_LAST, gson.toJson(item))
    }

    fun getLast(): HistoryItem? {
        val json = prefs.getString(KEY_LAST, null) ?: return null
        // A stored string that Gson cannot parse reads as null instead of throwing.
        return runCatching { gson.fromJson(json, HistoryItem::class.java) }.getOrNull()
    }

    companion object {
        private const val KEY_LAST = "last_history"
        /**
         * Made on the first getInstance call; lazy's default mode is synchronized, so concurrent
         * callers get one instance.
         */
        private val sharedInstance by lazy { HistoryStore() }

        @JvmStatic
        fun getInstance(): HistoryStore = sharedInstance
    }
}
