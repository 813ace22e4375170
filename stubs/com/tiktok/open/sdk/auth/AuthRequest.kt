// Stand-in for the TikTok Open SDK's auth request (Login Kit; sign-in service, a stand-in here).
package com.tiktok.open.sdk.auth

data class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String,
    val state: String? = null,
)
