// Stand-in for the TikTok Open SDK's AuthApi (Login Kit; sign-in service, a stand-in here). The
// person signing in approves at once: authorize opens the request's redirect link in this app with
// a new authorization code, the scopes granted and the state, as TikTok does after the user agrees.
// getAuthResponseFromIntent reads that answer back from an intent whose link is the redirect link.
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import java.util.UUID

class AuthApi(private val activity: Activity) {
    fun authorize(request: AuthRequest): Boolean {
        // clientKey and codeVerifier go unused here, while the real SDK sends the client key and a
        // challenge derived from the verifier.
        val answer = Uri.parse(request.redirectUri).buildUpon()
            .appendQueryParameter("code", "tt_" + UUID.randomUUID().toString().replace("-", ""))
            .appendQueryParameter("scopes", request.scope)
            .apply { request.state?.let { appendQueryParameter("state", it) } }
            .build()
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, answer).setPackage(activity.packageName))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    fun getAuthResponseFromIntent(intent: Intent?, redirectUrl: String): AuthResponse? {
        val uri = intent?.data ?: return null
        val redirect = Uri.parse(redirectUrl)
        if (uri.scheme != redirect.scheme || uri.host != redirect.host || uri.path != redirect.path) return null
        return AuthResponse(
            authCode = uri.getQueryParameter("code"),
            state = uri.getQueryParameter("state"),
            grantedPermissions = uri.getQueryParameter("scopes"),
            authError = uri.getQueryParameter("error"),
            authErrorDescription = uri.getQueryParameter("error_description"),
        )
    }
}
