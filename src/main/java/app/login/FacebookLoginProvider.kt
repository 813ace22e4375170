/*
 * Runs a Facebook login and turns the resulting access token into a Firebase sign-in. login
 * registers a callback on a new CallbackManager and then starts the Facebook login. The host
 * activity must pass its activity results to onActivityResult, or the callback never fires. On
 * success the token becomes a Firebase credential and FirebaseSignInListener continues the flow,
 * while an error or a cancel ends the login with onFailure. Each of these outcomes unregisters the
 * callback first.
 */
package app.login

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import android.content.Intent
import com.white.light.valvora.skeleton.BasicActivity
import app.log.Logger3 as AppLogger

class FacebookLoginProvider : LoginProvider {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Null until the first login and replaced on every login; unregisterCallback and
     * onActivityResult read it and skip their work while it is null.
     */
    var callbackManager: CallbackManager? = null

    override fun signOut() {
        // Ends both sessions, because signing out of Firebase alone would leave the Facebook login
        // active.
        auth.signOut()
        LoginManager.getInstance().logOut()
    }

    override fun login(activity: Activity, callback: LoginCallback) {
        // Removes the callback left by any earlier login that never reported back, before
        // callbackManager is replaced below.
        unregisterCallback()

        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    AppLogger.logInfo("login-event-flow", 12, "Facebook login success", false)
                    unregisterCallback()
                    (activity as? BasicActivity)?.showLoading()
                    val accessToken = result.accessToken
                    // Permissions are joined with commas, and a missing set becomes the text
                    // "null"; both strings are passed on to the later listeners for logging.
                    val grantedPermissions = accessToken.permissions?.joinToString(",") ?: "null"
                    val decliendPermissions = accessToken.declinedPermissions?.joinToString(",") ?: "null"
                    // True only when the granted set exists and contains email.
                    val hasEmail = accessToken.permissions?.contains("email") == true

                    AppLogger.logInfo("login-event-flow", 12, "Facebook token permissions: granted=[$grantedPermissions], declined=[$decliendPermissions], hasEmail=$hasEmail", false)

                    val credential = FacebookAuthProvider.getCredential(accessToken.token)
                    // The listener receives the permission details and the access token, so the
                    // Graph API can still be asked for the email if Firebase does not supply one.
                    auth.signInWithCredential(credential)
                        .addOnCompleteListener(
                            FirebaseSignInListener(this@FacebookLoginProvider, callback, grantedPermissions, decliendPermissions, hasEmail, accessToken)
                        )
                }

                override fun onError(error: FacebookException) {
                    AppLogger.logException("login-event-flow", "Facebook login error: ${error.message}", error)
                    unregisterCallback()
                    callback.onFailure(error)
                }

                override fun onCancel() {
                    AppLogger.logInfo("login-event-flow", 12, "Facebook login canceled", false)
                    unregisterCallback()
                    // A cancel is reported as an ordinary failure, so callers see no separate
                    // cancelled state.
                    callback.onFailure(Exception("Login canceled"))
                }
            })

        // Opens the Facebook login; its answer comes back through onActivityResult into
        // callbackManager and then to the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            listOf("public_profile", "email")
        )
    }

    fun unregisterCallback() {
        val manager = callbackManager
        // An exception while unregistering is only logged, so the outcome handlers that call this
        // still go on to their own callback.
        try {
            if (manager != null) {
                LoginManager.getInstance().unregisterCallback(manager)
                AppLogger.logInfo("login-event-flow", 12, "unregister Facebook callback", false)
            }
        } catch (error: Exception) {
            AppLogger.logInfo("login-event-flow", 12, "Failed to unregister Facebook callback: " + error.message, false)
        }
    }

    /** The login screen's activity result: the Facebook login's answer goes to its callback. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
