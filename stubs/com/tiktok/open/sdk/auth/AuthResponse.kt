// Stand-in for the TikTok Open SDK's auth response (Login Kit; sign-in service, a stand-in here):
// the authorization code and granted scopes, or the error.
package com.tiktok.open.sdk.auth

data class AuthResponse(
    val authCode: String?,
    val state: String?,
    val grantedPermissions: String?,
    val authError: String?,
    val authErrorDescription: String?,
)
