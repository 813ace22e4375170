/*
 * Returns the WebView user agent and caches it in the user-sensitive key-value store, so later
 * calls do not ask WebSettings again.
 */
package com.white.light.valvora.webview

import android.content.Context
import android.webkit.WebSettings
import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

object WebViewUserAgentUtil : KeyValueStore() {
    const val WEBVIEW_USER_AGENT = "webview_user_agent"

    override fun getKVInstance(): MMKVHolder {
        return KvManager.get(KvManager.KvKey.USER_SENSITIVE)
    }

    fun getUserAgent(context: Context?): String? {
        val cached = getString(WEBVIEW_USER_AGENT, "")
        if (!cached.isNullOrEmpty()) return cached

        // With no context and no cached value, the empty cached string is returned.
        if (context == null) return cached

        // If reading the default user agent fails, an empty string is stored and returned, so the
        // next call tries again.
        val newUa = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            ""
        }

        saveString(WEBVIEW_USER_AGENT, newUa)
        return newUa
    }
}
