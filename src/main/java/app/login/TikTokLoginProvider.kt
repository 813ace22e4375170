package app.login

import android.app.Activity
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils
import com.white.light.valvora.R
import app.log.Logger3 as Logger

/**
 * TikTok login (Login Kit, authorization code with PKCE): login asks TikTok to authorize the app;
 * TikTok answers on the redirect link, which DeepLinkActivity hands to the login screen, and the
 * login service gives the code to handleLogin, which passes it on with the code verifier.
 */
class TikTokLoginProvider : LoginProvider {
    private var callback: LoginCallback? = null
    private var codeVerifier: String? = null

    override fun login(activity: Activity, callback: LoginCallback) {
        this.callback = callback
        val verifier = PKCEUtils.generateCodeVerifier()
        codeVerifier = verifier
        val request = AuthRequest(
            clientKey = activity.getString(R.string.tt_client_key),
            scope = "user.info.basic",
            redirectUri = activity.getString(R.string.tt_redirect_uri),
            codeVerifier = verifier,
        )
        Logger.debug("login-event-flow", "tiktok authorize")
        if (!AuthApi(activity).authorize(request)) {
            cleanup()
            callback.onFailure(Exception("TikTok authorize failed"))
        }
    }

    /** The authorization code came back: the login goes on with it and the verifier. */
    fun handleLogin(code: String) {
        val pending = callback as? ThirdPartyLoginCallback ?: return
        val verifier = codeVerifier.orEmpty()
        cleanup()
        pending.onTikTokLoginSuccess(code, verifier)
    }

    /** Drops the pending login. */
    fun cleanup() {
        callback = null
        codeVerifier = null
    }

    override fun signOut() {
        cleanup()
    }
}
