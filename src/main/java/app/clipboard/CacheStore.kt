package app.clipboard

import com.white.light.valvora.attribution.GaidInitTask
import kvstore.KeyValueStore
import kvstore.KvManager

/** The app's cache kept between launches (the APP_CACHE store): the GAID and its fetch time. */
object CacheStore {
    val store: KeyValueStore = object : KeyValueStore() {
        override fun getKVInstance() = KvManager.getInstance(KvManager.KvKey.APP_CACHE)
    }

    /** The cached GAID, "" when none was fetched yet. */
    fun load(): String = store.getString(GaidInitTask.GOOGLE_ADS_ID, "") ?: ""
}
