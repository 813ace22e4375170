/*
 * Binds the key-value store to the simple-config instance and offers a helper that reads the
 * device's primary system language.
 */
package kvstore

import android.content.res.Resources
import app.log.Logger3 as AppLogger

class AppConfigRepository : KeyValueStore() {

    companion object {

        @JvmStatic
        fun getSystemLanguage(): String {
            val language: String
            val country: String
            val systemLocale = Resources.getSystem().configuration.locales.get(0)
            language = systemLocale.language
            country = systemLocale.country
            // Maps the legacy code "in" to "id", so an Indonesian system locale yields "id"; other
            // languages pass through unchanged.
            val finalLanguage = if (language == "in") {
                "id"
            } else {
                language
            }
            AppLogger.logDebug("AppConfigRepository", finalLanguage)
            return finalLanguage
        }
    }

    override fun getKVInstance(): MMKVHolder =
        KvManager.getInstance(KvManager.KvKey.SIMPLE_CONFIG)
}
