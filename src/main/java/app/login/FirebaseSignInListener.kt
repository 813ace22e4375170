/*
 * Handles the result of signing in to Firebase with the Facebook credential. On success it takes
 * the Facebook profile from the result's additional user info and forces a fresh ID token for the
 * current user. It then hands the profile, the permission details and the access token to
 * FacebookTokenListener. If the task failed or there is no current user, the login ends with
 * onFailure.
 */
package app.login

import com.facebook.AccessToken
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import app.log.Logger3 as AppLogger

class FirebaseSignInListener(
    private val provider: FacebookLoginProvider,
    private val callback: LoginCallback,
    private val grantedPermissions: String,
    private val declinedPermissions: String,
    private val hasEmail: Boolean,
    private val accessToken: AccessToken?,
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val additionalUserInfo = task.result?.additionalUserInfo
            val facebookProfile = additionalUserInfo?.profile
            val user = provider.auth.currentUser
            if (user != null) {
                // Passing true forces a new token from the server rather than a cached one.
                user.getIdToken(true).addOnCompleteListener(
                    FacebookTokenListener(
                        grantedPermissions, declinedPermissions, hasEmail, provider, user, facebookProfile, accessToken, callback
                    )
                )
            } else {
                AppLogger.logError("login-event-flow", "Facebook User not found")
                callback.onFailure(Exception("Facebook User not found"))
            }
        } else {
            AppLogger.logException("login-event-flow", task.exception?.message.toString(), task.exception ?: Exception("Facebook Unknown error"))
            // A failed task that carries no exception still fails the login, using a generic
            // exception.
            callback.onFailure(task.exception ?: Exception("Facebook Unknown error"))
        }
    }
}
