package app.login

import com.google.firebase.auth.FirebaseUser

/**
 * What a third-party login hands back to the app: a Firebase sign-in (Google, Facebook) with its ID
 * token and email, or a TikTok authorization code with its PKCE verifier. The providers report
 * through LoginCallback: its onSuccess is the Firebase sign-in.
 */
interface ThirdPartyLoginCallback : LoginCallback {
    fun onFirebaseLoginSuccess(user: FirebaseUser, token: String, loginSource: String?)

    fun onTikTokLoginSuccess(code: String, codeVerifier: String)

    override fun onSuccess(user: FirebaseUser, token: String, email: String?) =
        onFirebaseLoginSuccess(user, token, email)

    override fun onStatus(status: String, message: String) {}
}
