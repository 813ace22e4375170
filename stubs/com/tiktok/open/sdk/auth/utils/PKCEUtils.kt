// Stand-in for the TikTok Open SDK's PKCE helper (Login Kit; sign-in service, a stand-in here).
package com.tiktok.open.sdk.auth.utils

import android.util.Base64
import java.security.SecureRandom

object PKCEUtils {
    /** A random code verifier: 32 bytes, URL-safe Base64 without padding. */
    @JvmStatic
    fun generateCodeVerifier(): String {
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
